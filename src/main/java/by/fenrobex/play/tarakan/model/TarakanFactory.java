/*
 * Creates a level's creatures: always one TARAKAN, a VSHA when count is above 1, and count − 2
 * KLOPs after that. A count of 4 thus gives 4 creatures, and a count of 0 or less still gives one.
 * Each creature starts at its minimum speed with a random heading.
 */
package by.fenrobex.play.tarakan.model;

import java.util.ArrayList;
import java.util.List;

public class TarakanFactory {

    /**
     * Always creates a Tarakan instance and optionally adds a VSHA and KLOPs.
     *
     * @param count desired number of creatures
     * @return list of creatures
     */
    public static List<Tarakan> createTarakans(int count) {
        List<Tarakan> tarakans = new ArrayList<>();

        tarakans.add(createTarakan(Tarakan.Type.TARAKAN, count));
        if (count > 1)
            tarakans.add(createTarakan(Tarakan.Type.VSHA, count));
        if (count > 2)
            for (int i = 2; i < count; i++)
                tarakans.add(createTarakan(Tarakan.Type.KLOP, count));

        return tarakans;
    }

    private static Tarakan createTarakan(Tarakan.Type type, int difficulty) {
        Tarakan tarakan = new Tarakan();
        tarakan.type = type;

        // These defaults apply to VSHA, the one type the switch leaves out.
        float minSpeed = 150, maxSpeed = 210;
        switch (type) {
            case TARAKAN:
                minSpeed = 300; maxSpeed = 450;
                break;
            case KLOP:
                minSpeed = 450; maxSpeed = 600;
                break;
        }
        // Only the top speed grows with difficulty. For example, a KLOP at difficulty 6 ranges
        // from 450 to 606.
        maxSpeed += difficulty;
        tarakan.minSpeed = minSpeed;
        tarakan.maxSpeed = maxSpeed;
        tarakan.speed = minSpeed;
        tarakan.direction = Math.random() * 2 * Math.PI;

        return tarakan;
    }
}
