/*
 * Reads the package's first-install timestamp and turns it into a count of calendar days up to
 * now, using Calendar's default time zone. daysSinceInstall relies on installTime. It returns -1
 * when that timestamp is unavailable and also when the timestamp falls in a later year than today.
 * todayDate formats the current date on its own.
 */
package app.sysutil;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InstallDateUtils {

    public static long installTime(Context context) {
        // -1 marks an unknown time and stays if the package lookup throws.
        long ft = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                ft = pi.firstInstallTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ft;
    }

    public static String todayDate(){
        // Four-digit year, two-digit month and two-digit day joined by dashes, in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    public static int daysSinceInstall(Context context){
        long installMills = installTime(context);
        // Also catches the -1 that installTime returns on failure.
        if (installMills <= 0) return -1;

        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));

        Calendar installDate = Calendar.getInstance();
        installDate.setTime(new Date(installMills));

        // Counts calendar days, not 24-hour spans: installed at 23:00 on day 38 and now 01:00 on
        // day 40 gives 2, and any time on the install day gives 0.
        if (current.get(Calendar.YEAR) == installDate.get(Calendar.YEAR)){
            return current.get(Calendar.DAY_OF_YEAR) - installDate.get(Calendar.DAY_OF_YEAR);
        } else if (current.get(Calendar.YEAR) > installDate.get(Calendar.YEAR)){
            // Later year: days left in the install year, plus each full year between, plus today's day;
            // installed on day 360 of a 365-day year and now on day 5 of the next year gives 10.
            int days = installDate.getActualMaximum(Calendar.DAY_OF_YEAR) - installDate.get(Calendar.DAY_OF_YEAR) + current.get(Calendar.DAY_OF_YEAR);
            Calendar year = (Calendar) installDate.clone();
            // Starts one year after the install year and stops before the current year, adding
            // each whole year's length of 365 or 366; for adjacent years the loop body never runs.
            for (year.add(Calendar.YEAR, 1); year.get(Calendar.YEAR) < current.get(Calendar.YEAR); year.add(Calendar.YEAR, 1)) {
                days += year.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            return days;
        } else {
            // An install year after the current year, as when the device clock is behind, gives
            // -1.
            return -1;
        }
    }

}
