/*
 * Runs each creature from createTarakans(3) for 10000 steps of 0.016 s (160 s) and checks that its
 * speed always stays within its minimum and maximum. It also checks that at some point the speed
 * rises above the midpoint of the two.
 */
package by.fenrobex.play.tarakan.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TarakanTest {

    @Test
    public void speedWandersBetweenMinAndMaxSpeed() {
        for (Tarakan tarakan : TarakanFactory.createTarakans(3)) {
            float fastest = tarakan.speed;
            for (int i = 0; i < 10000; i++) {
                tarakan.move(0.016f);
                assertTrue(tarakan.speed >= tarakan.minSpeed && tarakan.speed <= tarakan.maxSpeed);
                fastest = Math.max(fastest, tarakan.speed);
            }
            assertTrue(tarakan.type + " never sped up", fastest > (tarakan.minSpeed + tarakan.maxSpeed) / 2);
        }
    }
}
