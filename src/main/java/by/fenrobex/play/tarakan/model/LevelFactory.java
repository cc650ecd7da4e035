/*
 * Builds a level. Every level gets the same fixed outline; the number of creatures and the area
 * target rise with the level number. Each level starts with 3 lives and carries over the score
 * passed in.
 */
package by.fenrobex.play.tarakan.model;

import java.util.ArrayList;
import java.util.List;

public class LevelFactory {

    public static Level createLevel(int level, int currentScore) {
        // The vertices are in world coordinates and listed in order. Each point joins the next,
        // and the last joins the first. The x values span 0 to 1433, inside the 0–1440 width that
        // Level uses as its world bounds.
        List<Point> initialPolygon = new ArrayList<>();
        initialPolygon.add(new Point( 60, 1626));
        initialPolygon.add(new Point( 178, 1632));
        initialPolygon.add(new Point( 252, 1666));
        initialPolygon.add(new Point( 346, 1722));
        initialPolygon.add(new Point( 396, 1870));
        initialPolygon.add(new Point( 468, 1928));
        initialPolygon.add(new Point( 520, 1936));
        initialPolygon.add(new Point( 488, 1956));
        initialPolygon.add(new Point( 512, 2066));
        initialPolygon.add(new Point( 586, 2110));
        initialPolygon.add(new Point( 654, 2108));
        initialPolygon.add(new Point( 736, 2196));
        initialPolygon.add(new Point( 962, 2128));
        initialPolygon.add(new Point( 944, 2080));
        initialPolygon.add(new Point( 1054, 2122));
        initialPolygon.add(new Point( 1170, 2044));
        initialPolygon.add(new Point( 1190, 1894));
        initialPolygon.add(new Point( 1150, 1836));
        initialPolygon.add(new Point( 1210, 1786));
        initialPolygon.add(new Point( 1230, 1694));
        initialPolygon.add(new Point( 1308, 1638));
        initialPolygon.add(new Point( 1298, 1584));
        initialPolygon.add(new Point( 1334, 1590));
        initialPolygon.add(new Point( 1406, 1550));
        initialPolygon.add(new Point( 1432, 1496));
        initialPolygon.add(new Point( 1433, 1454));
        initialPolygon.add(new Point( 1342, 1384));
        initialPolygon.add(new Point( 1238, 1402));
        initialPolygon.add(new Point( 1226, 1382));
        initialPolygon.add(new Point( 1268, 1332));
        initialPolygon.add(new Point( 1296, 1150));
        initialPolygon.add(new Point( 1172, 1128));
        initialPolygon.add(new Point( 1118, 1050));
        initialPolygon.add(new Point( 1130, 974));
        initialPolygon.add(new Point( 1110, 940));
        initialPolygon.add(new Point( 1064, 966));
        initialPolygon.add(new Point( 1054, 994));
        initialPolygon.add(new Point( 916, 972));
        initialPolygon.add(new Point( 892, 1034));
        initialPolygon.add(new Point( 842, 986));
        initialPolygon.add(new Point( 716, 1026));
        initialPolygon.add(new Point( 686, 998));
        initialPolygon.add(new Point( 660, 1034));
        initialPolygon.add(new Point( 612, 1030));
        initialPolygon.add(new Point( 588, 1066));
        initialPolygon.add(new Point( 312, 1108));
        initialPolygon.add(new Point( 216, 1096));
        initialPolygon.add(new Point( 138, 1024));
        initialPolygon.add(new Point( 72, 1008));
        initialPolygon.add(new Point( 60, 1060));
        initialPolygon.add(new Point( 78, 1152));
        initialPolygon.add(new Point( 0, 1192));
        initialPolygon.add(new Point( 10, 1226));
        initialPolygon.add(new Point( 54, 1282));
        initialPolygon.add(new Point( 116, 1312));
        initialPolygon.add(new Point( 54, 1604));

        int difficulty = level;
        // Levels up to 5 use the level number as is; above 5 the number grows at half speed, with
        // integer division. Levels 6 and 7 give 6, level 8 gives 7, and level 10 gives 8. A level
        // of 0 or below passes through unchanged.
        if (difficulty > 5) difficulty = 3 + difficulty / 2;

        // difficulty sets both the creature count and the amount added to each creature's top
        // speed.
        List<Tarakan> tarakans = TarakanFactory.createTarakans(difficulty);

        Level l = new Level(initialPolygon, tarakans);
        // The target is compared with getAreaPercent using >=. Levels above 10, and any level
        // below 1, fall to the default of 97.
        switch (level) {
            case 1:
                l.targetPercent = 51;
                break;
            case 2:
                l.targetPercent = 75;
                break;
            case 3:
                l.targetPercent = 80;
                break;
            case 4:
                l.targetPercent = 85;
                break;
            case 5:
                l.targetPercent = 90;
                break;
            case 6:
                l.targetPercent = 92;
                break;
            case 7:
                l.targetPercent = 93;
                break;
            case 8:
                l.targetPercent = 94;
                break;
            case 9:
                l.targetPercent = 95;
                break;
            case 10:
                l.targetPercent = 96;
                break;
            default:
                l.targetPercent = 97;
                break;
        }
        l.levelNum = level;
        // Lives reset to 3 on every level, while the score passed in keeps accumulating.
        l.lives = 3;
        l.score = currentScore;

        return l;
    }
}
