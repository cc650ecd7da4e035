/*
 * One end of a cut stroke: move steps it along a straight heading at its speed, scaled by
 * deltaTime, until finalPos pins it where it stands.
 */
package by.fenrobex.play.tarakan.model;

public class Cut {
    public float posX, posY;
    public float speed;
    public double direction;
    public boolean finalPos;

    public Cut(float posX, float posY, double direction, int initialSpeed) {
        this.posX = posX;
        this.posY = posY;
        this.speed = initialSpeed;
        this.direction = direction;
        this.finalPos = false;
    }

    public void move(float deltaTime) {
        if (finalPos)
            return;

        // direction is in radians from the positive x axis, as atan2 returns it.
        posX += speed * deltaTime * Math.cos(direction);
        posY += speed * deltaTime * Math.sin(direction);
    }
}
