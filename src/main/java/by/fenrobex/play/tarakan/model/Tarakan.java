package by.fenrobex.play.tarakan.model;

public class Tarakan {
    public enum Type {TARAKAN, KLOP, VSHA;}

    public Type type;
    public float posX, posY;
    public float speed;
    public double direction;
    public float maxSpeed;
    public float minSpeed;

    /**
     * Moves first, then jitters speed and heading, so the jitter takes effect on the next step.
     */
    public void move(float deltaTime) {
        posX += speed * deltaTime * Math.cos(direction);
        posY += speed * deltaTime * Math.sin(direction);

        randomizeSpeeds();
    }

    private void randomizeSpeeds() {
        // Roughly 10% of steps turn the heading by up to ±0.5 rad.
        direction += (Math.random() < 0.1) ? Math.random() - 0.5 : 0.0;

        // The change lies between -range/10 and +range/10, so the speed wanders between minSpeed
        // and maxSpeed.
        speed += Math.random() * ((maxSpeed - minSpeed) / 5) - (maxSpeed - minSpeed) / 10;
        // Make sure we do not get out of bounds
        if (speed > 0) {
            speed = Math.min(speed, maxSpeed);
            speed = Math.max(speed, minSpeed);
        } else {
            speed = Math.max(speed, -maxSpeed);
            speed = Math.min(speed, -minSpeed);
        }
    }
}
