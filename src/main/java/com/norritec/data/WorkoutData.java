/*
 * Holds one sample of a recorded workout track: time, position, altitude, speed, distance and a
 * point type, tied to a workout by id. It can be carried between Android components through
 * Parcelable. Points are filled field by field, through setBasic or setFull, or by reading a
 * Parcel in the same field order that writeToParcel wrote them. Display helpers read the
 * application's unit setting from the Context to scale and label speed, toGpsPoint copies the
 * position into a CGPSPoint, and createSampleList builds a fixed sample track of timed points.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class WorkoutData implements Parcelable {
    /**
     * Both ids are set to -1 by the no-arg constructor, setBasic and setFull, so a caller using a
     * setter must assign ids afterwards; createSampleList sets only workoutId.
     */
    public long rowId;
    public long workoutId;

    public long time;           // time in millis
    /**
     * Position values carry no range check; they are copied unchanged into CGPSPoint and into
     * parcels.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    /**
     * pointType, speed and distance default to 0; setBasic resets all three to 0, and only setFull
     * or direct field writes give them other values.
     */
    public int pointType;
    public double speed;        // km/h
    public double distance;

    public WorkoutData() {
        rowId = -1;
        workoutId = -1;
        time = 0;
        latitude = 0;
        longitude = 0;
        altitude = 0;
        pointType = 0;
        speed = 0;
        distance = 0;
    }

    /**
     * Copies only time, latitude, longitude and altitude into a new CGPSPoint built from the
     * Context; ids, pointType, speed and distance are not carried over.
     */
    public CGPSPoint toGpsPoint(Context ctx) {
        CGPSPoint point = new CGPSPoint(ctx);
        point.time = time;
        point.latitude = latitude;
        point.longitude = longitude;
        point.altitude = altitude;
        return point;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Only two labels are possible: when the application's isMetric returns false, the label is
     * miles per hour, unlike formatDistance, which also offers a nautical choice. The application
     * context must be a Myapp, or the cast throws ClassCastException.
     */
    public String getSpeedUnitLabel(Context ctx) {
        String label;
        Myapp myapp = (Myapp) ctx.getApplicationContext();
        if (myapp.isMetric()) {
            label = ctx.getString(R.string.KM) + "/" + ctx.getString(R.string.HOUR);
        } else {
            label = ctx.getString(R.string.MILE) + "/" + ctx.getString(R.string.HOUR);
        }
        return label;
    }

    /**
     * Uses the same isMetric test as getSpeedUnitLabel, so the number matches its label, and the
     * same Myapp cast requirement.
     */
    public String getSpeedText(Context ctx) {
        String speedText;
        double[] speed_factor = {1.0, 0.621371};
        int unit = 0;

        Myapp myapp = (Myapp) ctx.getApplicationContext();
        if (myapp.isMetric()) {
            unit = 0;
        } else {
            unit = 1;
        }

        // The stored speed is km/h; 0.621371 converts kilometres to miles, so 20 km/h in a
        // non-metric setting gives 12.42742, formatted as "12.4". The format uses the default
        // locale, so the decimal separator may be a comma.
        double actualSpeed = speed * speed_factor[unit];
        speedText = String.format("%.1f", actualSpeed);

        return speedText;
    }

    public long getTime() {
        return time;
    }

    /**
     * Resets the object to a bare fix: ids return to -1 and pointType, speed and distance to 0, so
     * no value from an earlier use of the object survives.
     */
    public void setBasic(long time, double latitude, double longitude, double altitude) {
        rowId = -1;
        workoutId = -1;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.pointType = 0;
        this.speed = 0;
        this.distance = 0;
    }

    /**
     * Like setBasic but also takes pointType, speed in km/h and distance; the ids are still reset
     * to -1.
     */
    public void setFull(long time, double latitude, double longitude, double altitude, int pointType, double speed, double distance) {
        rowId = -1;
        workoutId = -1;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.pointType = pointType;
        this.speed = speed;
        this.distance = distance;
    }

    /**
     * format the time between two points as h:mm:ss
     *
     * @param start first point
     * @param end   last point
     * @return elapsed time text
     */
    public String formatElapsed(WorkoutData start, WorkoutData end) {
        long secs;
        // Only the two arguments are read, not this instance. Integer division drops leftover
        // milliseconds: a 3,725,500 ms gap gives 3725 s, hour 1 with 125 s left, minute 2 and
        // second 5, shown as "1:02:05". Hours are neither padded nor capped, so 27 hours shows as
        // "27:00:00".
        secs = (end.time - start.time) / 1000;
        int hour = (int) (secs / 3600);
        secs -= hour * 3600;
        int minute = (int) (secs / 60);
        secs -= minute * 60;

        return String.format("%d:%02d:%02d", hour, minute, (int) secs);
    }


    /**
     * get sample track data
     *
     * @param workout_id workout id assigned to every point
     * @return list of 150 sample points
     */
    public static ArrayList<WorkoutData> createSampleList(long workout_id) {
        // The three arrays are parallel: index i of lon, lat and alti together form point i, and
        // the loop below reads indices 0 to 149 of each.
        double lon[] = {113.972904587121, 113.973024869813, 113.973098589305, 113.97324818234,
                113.973339636323, 113.973444882074, 113.973501712227, 113.973581690286,
                113.97366803505, 113.973786421809, 113.973897187886, 113.97399803804,
                113.974088006476, 113.974244287806, 113.974350258848, 113.974446132677,
                113.974505515156, 113.974572523668, 113.9746246301, 113.974678565729,
                113.974697543863, 113.974738992001, 113.974761543552, 113.974797240875,
                113.974826891617, 113.974853416624, 113.974889159466, 113.974907616383,
                113.974913289021, 113.974923066093, 113.974919570646, 113.974926925926,
                113.974935040219, 113.974940297617, 113.974935309576, 113.974926919103,
                113.974902446306, 113.974884632157, 113.974848088821, 113.974822944152,
                113.974798353769, 113.974769966354, 113.974747550083, 113.974729653069,
                113.974648263454, 113.974558722802, 113.974505537239, 113.97450083559,
                113.974456936529, 113.974488407947, 113.974456978334, 113.974447400403,
                113.974496779149, 113.974555411745, 113.974513513898, 113.974529444071,
                113.974548314821, 113.97462371301, 113.974688353231, 113.974742982022,
                113.974790276099, 113.974819024457, 113.974848729035, 113.974862355139,
                113.974889962076, 113.974903657258, 113.974917977054, 113.974929236599,
                113.974949695065, 113.974973207183, 113.974997259421, 113.974985908409,
                113.974870271914, 113.974769761535, 113.974663586861, 113.974577234071,
                113.974468571207, 113.974394031543, 113.974352529984, 113.974287017506,
                113.974231761408, 113.974155246871, 113.974102249562, 113.974033255601,
                113.97401270817, 113.973953195055, 113.973875197176, 113.973850048843,
                113.973826320993, 113.973821404421, 113.973776655614, 113.973742921837,
                113.973706892174, 113.97365500797, 113.973617188635, 113.973568226976,
                113.973537458681, 113.973519919245, 113.973498624042, 113.973445245874,
                113.97342270269, 113.973394522658, 113.97336338722, 113.973331106435,
                113.973282328937, 113.973224392236, 113.973172153584, 113.97313128358,
                113.973070245757, 113.973039258461, 113.973031564767, 113.97300870211,
                113.972963252654, 113.972926865707, 113.972908544257, 113.972902243135,
                113.972833185676, 113.972769472829, 113.972707983592, 113.972670427548,
                113.972643710869, 113.972557603492, 113.972486359463, 113.972497470885,
                113.972509807794, 113.972521367163, 113.972537459449, 113.972535063755,
                113.972551983423, 113.972559150323, 113.972557893361, 113.972551646267,
                113.972574812614, 113.972573725185, 113.972604577336, 113.972591925393,
                113.972639550317, 113.972623946502, 113.972643330215, 113.972658101064,
                113.972690869184, 113.972718511808, 113.972736753325, 113.972776350748,
                113.972770269329, 113.972809192222, 113.972826034826, 113.972836757592,
                113.972854290859, 113.972867467133};

        double lat[] = {22.3933591179672, 22.3933525808785, 22.3933506095792, 22.3933439588401,
                22.3933560646549, 22.3934023992168, 22.3934815988213, 22.3935411523269,
                22.3935596224975, 22.3935509992782, 22.3935979918798, 22.3936191339248,
                22.3936480271017, 22.3936567363438, 22.3936443731648, 22.3936178337759,
                22.3935763678387, 22.3935419359869, 22.3934792103557, 22.3934057113485,
                22.3933574825079, 22.3932821427337, 22.393230015499, 22.3931548919975,
                22.3930874415687, 22.3929989617106, 22.3929109500212, 22.3928321512282,
                22.3927180412695, 22.3926395208786, 22.3925727331878, 22.3925043146333,
                22.3924209168744, 22.3923656052316, 22.392309034026, 22.3922365076266,
                22.3921729061622, 22.3921124396575, 22.3920786002262, 22.3920008057179,
                22.3919032221452, 22.3918395912689, 22.3917541997436, 22.3917058622892,
                22.3916347452272, 22.391605997246, 22.3915190647803, 22.3914408870979,
                22.3913730206735, 22.3913276473008, 22.3912945633996, 22.3912066875736,
                22.3911715346305, 22.3911110358857, 22.3910628241922, 22.3909740462747,
                22.3909198947043, 22.3909405131376, 22.3908868946555, 22.3908293493468,
                22.3907751951781, 22.3907187081522, 22.3906279084204, 22.3905614351644,
                22.3904709348244, 22.3903847163408, 22.3903277407638, 22.3902532737857,
                22.3901788574682, 22.3901015325428, 22.3900253498591, 22.3899358247229,
                22.3899196171554, 22.3899139404581, 22.3899142926656, 22.3899192606669,
                22.3899390231333, 22.389986879045, 22.3900600336137, 22.3901270451508,
                22.3901551027373, 22.3902345785235, 22.3903029726914, 22.3903479062155,
                22.3904030971796, 22.3904310595005, 22.3904464148556, 22.3904676649343,
                22.3904591386872, 22.3904370647468, 22.3904129725661, 22.3903800577397,
                22.3903553871554, 22.3903474148224, 22.390356516596, 22.3903859979893,
                22.3904021181489, 22.3904280561664, 22.3904468620052, 22.3904646885964,
                22.3904687863734, 22.3904680475293, 22.3904676970883, 22.390474503584,
                22.39047965993, 22.3904812229323, 22.3904933971397, 22.3904862918961,
                22.3905017037831, 22.3905245946988, 22.3905645346295, 22.390597201877,
                22.3906344162559, 22.3906622768038, 22.3906775832803, 22.3906880717581,
                22.3906926555662, 22.3907127203988, 22.3907500195023, 22.3907806926756,
                22.3908312197309, 22.3908482739245, 22.3909101331373, 22.3909478854471,
                22.3910029301922, 22.3910703134566, 22.3911145103061, 22.3911502437499,
                22.3911958579251, 22.3912494018298, 22.391295097589, 22.3913888098592,
                22.3914902470156, 22.3915733413758, 22.391650314636, 22.3917417161253,
                22.3918294110324, 22.3919193970337, 22.3920103850019, 22.3921133994545,
                22.3922440938692, 22.3923433970275, 22.3924680222303, 22.3925738662232,
                22.392666321084, 22.3927771952633, 22.3928600271759, 22.3929184975892,
                22.3929804057322, 22.393025934438};

        // alti feeds the altitude field; no speed, distance or pointType values are supplied, so
        // these stay 0 in every sample point.
        double alti[] = {2.33747739589166, 3.75038952843258, 3.81024802143693, 4.1537230497775,
                4.58952644692786, 4.87142680155953, 5.07825829145993, 5.47595309219187,
                6.22803126940602, 5.32905129313506, 4.85629506023454, 4.97046041421496,
                5.06914803357975, 5.73197696002953, 7.6414999458466, 7.39074199774414,
                6.74352173444856, 6.5538036706184, 5.61062845012039, 5.76195366515618,
                5.69561570901987, 5.81087347288397, 5.97016791445081, 6.63051358549242,
                6.45660974313129, 6.64358009718169, 7.19429521256352, 7.27893713315457,
                6.80927852897377, 6.99876451266092, 7.00524097249433, 6.29737128910413,
                4.79854440890497, 4.38931635183323, 4.19605589948549, 3.68858312399883,
                4.02650756715093, 3.95765311419839, 5.51791058616706, 5.86695115535898,
                6.83864528297976, 6.43257805121563, 6.24910259876538, 6.2815448323411,
                5.36163404090691, 5.57342320290044, 5.51255622544328, 5.51617964502112,
                5.60718513791804, 5.39756725609206, 5.54885713745481, 5.67945005635176,
                5.42400520834752, 5.12727015460296, 5.51398986549646, 5.68181551115849,
                5.62896256922039, 5.11236598776583, 4.54313357329217, 4.43444999458748,
                3.96151227785858, 4.02347402624761, 4.4184749756936, 4.02969065336573,
                3.87274366661941, 3.97084068583899, 3.86321575643397, 3.6617440099945,
                3.66177110192597, 3.71232522607015, 3.55611000581807, 3.37667151711197,
                3.20150555515738, 3.44994416740555, 3.23561939386663, 3.48383091543669,
                3.36703669770311, 3.73805652749903, 3.89482814169805, 4.7144760235555,
                4.68695566580983, 5.50902220032704, 6.03351553870448, 6.42536965937412,
                6.80728190271212, 6.72279425943146, 6.58975778440435, 6.78383445209711,
                6.49737367986231, 6.50528475727093, 6.84777451978286, 6.65712416870658,
                6.5848207477874, 6.63574104376697, 6.76179115460406, 6.86396178120526,
                6.88725313385739, 6.92925348460582, 6.92870609489594, 6.65771124071869,
                6.89246031314715, 5.843539710375, 5.58459097350934, 5.18163707023284,
                4.64681342036653, 4.2685205846635, 4.04738111876164, 3.9747990771818,
                4.24922699867769, 3.81150922009428, 3.81150851984332, 3.62235613571219,
                3.58083589823976, 3.50919859422659, 3.52891755932721, 3.52536323825039,
                3.71366928634279, 3.81151363238263, 3.77668310591643, 3.70254002670724,
                3.7342332506394, 3.62930935044629, 3.35499244065417, 3.39173092887899,
                3.74390494002947, 3.87042172498277, 3.95282028341177, 3.80838936158964,
                2.68482661994631, 3.95889143233254, 3.75438510805248, 2.20722192439437,
                1.92979960248705, 2.50126821109933, 2.91622865831312, 4.19855568223089,
                2.68717604961598, 3.27688346397777, 4.17798322862924, 1.85328048831576,
                1.11203220567238, 0.9814962391053, 0.848418429466635, 1.03756522149265,
                0.84960247744428, 0.751309443127965, 0.830211642868972, 1.14470137997348,
                1.03207648190286, 0.857986201614651};

        // Timestamps start at the current wall-clock time, so each call produces a track dated at
        // call time; the last point (i = 149) lands 298,000 ms after the first.
        long cur_time = System.currentTimeMillis();
        ArrayList<WorkoutData> points = new ArrayList<WorkoutData>();

        for (int i = 0; i < 150; i++) {
            // Each point is a fresh WorkoutData, so rowId stays -1 and only time, position,
            // altitude and workoutId are set.
            WorkoutData p = new WorkoutData();
            // i * 2000 is computed as an int, at most 149 * 2000 = 298,000, well inside int range,
            // and then widened to long for the addition.
            p.time = cur_time + i * 2000;        // 1 update per 2 sec
            p.longitude = lon[i];
            p.latitude = lat[i];
            p.altitude = alti[i];
            p.workoutId = workout_id;
            points.add(p);
        }

        return points;
    }


    /**
     * Parcelable methods
     */
    public static final Parcelable.Creator<WorkoutData> CREATOR = new Parcelable.Creator<WorkoutData>() {
        @Override
        public WorkoutData createFromParcel(Parcel parcel) {
            // Android's Parcelable machinery finds this static CREATOR field by name to rebuild
            // objects. Rebuilding is handed to the Parcel constructor, which reads the fields in
            // write order.
            return new WorkoutData(parcel);
        }

        @Override
        public WorkoutData[] newArray(int i) {
            // Only allocates a typed array of the requested size, with every entry null.
            return new WorkoutData[i];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes nine values in a fixed order that the Parcel constructor reads back one for one.
        // A Parcel carries no field names, so adding, removing or reordering a write without the
        // matching read shifts every later value into the wrong field.
        parcel.writeLong(rowId);
        parcel.writeLong(workoutId);
        parcel.writeLong(time);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
        parcel.writeInt(pointType);
        parcel.writeDouble(speed);
        parcel.writeDouble(distance);
    }

    public WorkoutData(Parcel parcel) {
        // Reads must mirror writeToParcel exactly: three longs, three doubles, one int, then two
        // doubles. A mismatch in type or order misreads everything after it.
        rowId = parcel.readLong();
        workoutId = parcel.readLong();
        time = parcel.readLong();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        altitude = parcel.readDouble();
        pointType = parcel.readInt();
        speed = parcel.readDouble();
        distance = parcel.readDouble();
    }

}
