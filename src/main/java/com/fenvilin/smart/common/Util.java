/*
 * Static helpers for an Android app: showing toasts, turning file URIs into File objects,
 * formatting durations, transfer rates and sizes as short labelled strings, scaling and cropping
 * bitmaps, finding mounted storage directories, parsing version-check XML, and comparators for
 * versions, albums and users. Most methods are independent and keep no state between calls. The
 * navigation-bar flag is computed once in the static initializer from the SDK level and the device
 * model. Storage lookup starts in getMediaDirectories, which uses StorageManager through
 * reflection (getSDCardInfo, then checkSDCardMount14 for each volume) on 4.0 and later, and parses
 * /proc/mounts (getStorageDirectories) on older systems; it then appends getCustomDirectories.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.smart.activity.R;
import com.fenvilin.smart.entity.ApkVersionItem;
import com.fenvilin.smart.entity.LocalAlbumInfo;
import com.fenvilin.smart.entity.RunningTime;
import com.fenvilin.smart.entity.UserInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {
    public final static String TAG = "VLC/Util";

    /**
     * Builds the toast from a string resource id and shows it at once; duration goes straight to
     * Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void toaster(Context context, int id, int duration) {
        Toast toast = Toast.makeText(context, id, duration);
        toast.show();
    }

    public static void toaster(Context context, int id) {
        toaster(context, id, Toast.LENGTH_SHORT);
    }

    public static File URItoFile(String URI) {
        return new File(Uri.decode(URI).replace("file://", ""));
    }

    public static String URItoFileName(String URI) {
        return URItoFile(URI).getName();
    }

    public static String URItoFilePath(String URI) {
        return URItoFile(URI).getPath();
    }

    /**
     * A lone "/" is kept so the root path never becomes an empty string; only one trailing slash
     * is removed, so "a//" becomes "a/".
     */
    public static String stripTrailingSlash(String string) {
        if (string.endsWith("/") && string.length() > 1)
            return string.substring(0, string.length() - 1);
        else
            return string;
    }

    /**
     * DD天HH小时MM分钟
     *
     * @param minutes
     */
    public static String minutesToString(long minutes) {
        // Negative input is clamped to zero so the modulo steps below never yield negative fields.
        if (minutes < 0)
            minutes = 0;
        // Splits the total into days, hours and minutes: 1500 gives m = 0, then 25 hours, so h = 1
        // and d = 1, printed "1D1H00M"; only the minutes are zero-padded.
        int m = (int) (minutes % 60);
        minutes /= 60;
        int h = (int) (minutes % 24);
        int d = (int) (minutes / 24);

        // Locale.US keeps ASCII digits whatever the device locale is; the "00" pattern pads to two
        // digits.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        decimalFormat.applyPattern("00");

        return d + "D" + h + "H" + decimalFormat.format((long) m) + "M";
    }

    /**
     * 分享设备用户倒计时
     *
     * @param minutes
     */
    public static String minutesToCountDown(long minutes) {
        if (minutes < 0)
            minutes = 0;
        int m = (int) (minutes % 60);
        minutes /= 60;
        int h = (int) (minutes % 24);
        int d = (int) (minutes / 24);

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        String outMinute;
        // At most two units are shown, led by the largest nonzero one: 45 gives "45M", 125 gives
        // "2H05M", 120 gives "2H", 1500 gives "1D1H", 1440 gives "1D"; minutes are dropped once
        // there are days.
        if (d == 0 && h == 0) {
            outMinute = decimalFormat.format((long) m) + "M";
        } else if (d == 0) {
            if (m == 0) {
                outMinute = h + "H";
            } else {
                outMinute = h + "H" + decimalFormat.format((long) m) + "M";
            }
        } else {
            if (h == 0) {
                outMinute = d + "D";
            } else {
                outMinute = d + "D" + h + "H";
            }
        }

        return outMinute;
    }

    /**
     * 下载管理中被限时间
     *
     * @param seconds
     */
    public static String secondToString(long seconds) {
        // Seconds below a full minute are discarded before the split: 3725 seconds is 62 minutes,
        // which gives "0D1H02M".
        seconds = seconds < 0 ? 0 : seconds;
        long minutes = seconds / 60;
        int m = (int) (minutes % 60);
        minutes /= 60;
        int h = (int) (minutes % 24);
        int d = (int) (minutes / 24);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        return d + "D" + h + "H" + decimalFormat.format((long) m) + "M";
    }

    /**
     * 获取时间（天、小时、分钟）
     *
     * @param minutes
     */

    public static RunningTime minutesToRunningTime(long minutes) {
        if (minutes < 0)
            minutes = 0;
        // Same split as minutesToString, but each part is stored unpadded as a string: 61 gives
        // day "0", hour "1" and minute "1".
        int m = (int) (minutes % 60);
        minutes /= 60;
        int h = (int) (minutes % 24);
        int d = (int) (minutes / 24);
        RunningTime runningTime = new RunningTime();
        runningTime.setDay("" + d);
        runningTime.setHour("" + h);
        runningTime.setMinute("" + m);
        return runningTime;
    }

    public static String millisToString2(long millis) {
        // The fields are taken from the absolute value so the sign is added once, in front; hours
        // are not wrapped at 24.
        boolean negative = millis < 0;
        int seconds = (int) (Math.abs(millis) / 1000 % 60);
        int minutes = (int) (Math.abs(millis) / 1000 / 60 % 60);
        int hours = (int) (Math.abs(millis) / 1000 / 60 / 60);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        // With at least one hour, all three fields are shown, minutes and seconds padded to two
        // digits and each number followed by its unit suffix.
        if (hours > 0)
            return (negative ? "-" : "") + hours + "\u0421\u02b1" + decimalFormat.format(minutes) + "\ufffd\ufffd"
                    + decimalFormat.format(seconds) + "\ufffd\ufffd";
        else {
            if (minutes > 0) {
                if (seconds == 0) {
                    // Whole minutes drop the seconds part entirely.
                    return (negative ? "-" : "") + minutes + "\ufffd\ufffd";
                } else {
                    return (negative ? "-" : "") + minutes + "\ufffd\ufffd" + decimalFormat.format(seconds) + "\ufffd\ufffd";
                }

            } else {
                // Under a minute, the padding is removed for single digits: 5000 ms prints "5" and
                // 15000 ms prints "15", each followed by the seconds suffix.
                if (seconds < 10) {
                    decimalFormat.applyPattern("0");
                }
                return (negative ? "-" : "") + decimalFormat.format(seconds) + "\ufffd\ufffd";
            }

        }
    }

    public static String millisToString(long millis) {
        // Clock-style output: 3,725,000 ms gives "01:02:05", 65,000 gives "01:05" and -65,000
        // gives "-01:05"; the hours field appears only when it is nonzero.
        boolean negative = millis < 0;
        int seconds = (int) (Math.abs(millis) / 1000 % 60);
        int minutes = (int) (Math.abs(millis) / 1000 / 60 % 60);
        int hours = (int) (Math.abs(millis) / 1000 / 60 / 60);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        if (hours > 0)
            return (negative ? "-" : "") + decimalFormat.format(hours) + ":" + decimalFormat.format(minutes) + ":"
                    + decimalFormat.format(seconds);
        else
            return (negative ? "-" : "") + decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds);
    }

    public static Bitmap scaleDownBitmap(Context context, Bitmap bitmap,
                                         int newHeight) {
        // A null bitmap is returned as is. newHeight is scaled by display density and then used as
        // the target width, with the height following the source aspect ratio: at density 2, 100
        // and a 400x300 source give 200x150. The compound assignment truncates the float product
        // to int.
        if (bitmap != null) {
            final float densityMultiplier = context.getResources()
                    .getDisplayMetrics().density;
            newHeight *= densityMultiplier;
            bitmap = Bitmap.createScaledBitmap(bitmap, newHeight,
                    (int) (newHeight * ((double) bitmap.getHeight()) / ((double) bitmap
                            .getWidth())), true);
        }
        return bitmap;
    }

    public static Bitmap cropBorders(Bitmap bmp, int borderWidth,
                                     int borderHeight) {
        // Both loops scan inward from opposite edges along the centre line and stop at the first
        // pixel pair that is not transparent or opaque black; the crop values keep the last
        // all-black offset seen. borderWidth and borderHeight must not exceed the bitmap size, or
        // getPixel throws.
        int offsetHeight = 0;
        // last offset whose pixels were still black
        int cropHeight = 0;
        /* Try to remove black bars */
        int height = borderHeight;
        int width = borderWidth;
        for (; offsetHeight < height / 2; offsetHeight++) {
            int color1 = bmp.getPixel(width / 2, offsetHeight);
            int color2 = bmp.getPixel(width / 2, height - offsetHeight - 1);
            if ((color1 == 0x00000000 || color1 == 0xff000000)
                    && (color2 == 0x0 || color2 == 0xff000000))
                cropHeight = offsetHeight;
            else
                break;
        }
        int offsetWidth = 0;
        int cropWidth = 0;
        for (; offsetWidth < width / 2; offsetWidth++) {
            int color1 = bmp.getPixel(offsetWidth, height / 2);
            int color2 = bmp.getPixel(width - offsetWidth - 1, height / 2);
            if ((color1 == 0x00000000 || color1 == 0xff000000) && (color2 == 0x0 || color2 == 0xff000000))
                cropWidth = offsetWidth;
            else
                break;
        }
        // When the dark band reaches within 10 pixels of the centre on either axis, the original
        // is returned: for height 100, a cropHeight of 40 or more keeps the bitmap unchanged.
        if (cropWidth >= width / 2 - 10 || cropHeight >= height / 2 - 10)
            return bmp;
        else {
            // Equal amounts come off both sides of each axis, so the result is width - 2 *
            // cropWidth wide and height - 2 * cropHeight tall.
            return Bitmap.createBitmap(bmp, cropWidth, cropHeight, width
                    - cropWidth * 2, height - cropHeight * 2);
        }
    }

    /**
     * Set once at class load; false below 4.0 and on the model names listed in the static block.
     */
    private final static boolean hasNavBar;

    static {
        // Build.MODEL must match one of these names exactly for a device to count as having no
        // on-screen navigation bar.
        Set<String> noNavBarModels = new HashSet<String>();
        noNavBarModels.add("HTC One V");
        noNavBarModels.add("HTC One S");
        noNavBarModels.add("HTC One X");
        noNavBarModels.add("HTC One XL");

        hasNavBar = isICSOrLater() && !noNavBarModels.contains(Build.MODEL);
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Used both by the static initializer and by getMediaDirectories to choose how storage is
     * discovered.
     */
    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True only when the primary external storage state equals "mounted"; a read-only mount counts
     * as absent.
     */
    public static boolean hasExternalStorage() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean hasNavBar() {
        return hasNavBar;
    }

    private static String errorMsg = null;

    public static String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Get the standard Android external storage and removable sdcard storage directories.
     *
     * @return an arrays of Strings of the available paths, or null if /proc/mounts can't be read.
     */
    public static String[] getStorageDirectories() {
        // paths stays null when /proc/mounts cannot be opened or read, which is the null result
        // the doc comment describes.
        BufferedReader bufReader = null;
        String[] paths = null;

        try {
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));
            ArrayList<String> list = new ArrayList<String>();
            // The primary external storage path always comes first, so a mount line naming it is
            // skipped as a duplicate.
            list.add(Environment.getExternalStorageDirectory().getPath());
            String line;
            while ((line = bufReader.readLine()) != null) {

                // Only lines mentioning vfat, exfat, /mnt or /Removable are split; the first
                // space-separated token is the device and the second the mount point.
                if (line.contains("vfat") || line.contains("exfat") ||
                        line.contains("/mnt") || line.contains("/Removable")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); // device
                    String mountpoint = tokens.nextToken(); // mountpoint
                    if (list.contains(mountpoint))
                        continue;

                    // Only keep vold-mounted volumes, skipping system mounts
                    if (line.contains("/dev/block/vold") &&
                            !line.startsWith("tmpfs") &&
                            !line.startsWith("/dev/mapper") &&
                            !mountpoint.startsWith("/mnt/secure") &&
                            !mountpoint.startsWith("/mnt/shell") &&
                            !mountpoint.startsWith("/mnt/asec") &&
                            !mountpoint.startsWith("/mnt/obb")) {
                        list.add(mountpoint);
                    }
                }
            }

            // Copies the list into the array only after all lines were read, so an IOException
            // midway discards everything found so far.
            paths = new String[list.size()];
            for (int i = 0; i < list.size(); ++i) paths[i] = list.get(i);
        } catch (FileNotFoundException ex) {

        } catch (IOException e) {

        } finally {
            // Closing happens in finally whether reading succeeded or not; a failure to close is
            // ignored.
            if (bufReader != null)
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
        }

        return paths;
    }

    public static List<String> getSDCardInfo(Context context) {
        // 已挂载的存储卷路径
        ArrayList<String> lsInfo = new ArrayList<String>();

        String[] paths = null;
        try {
            // Any reflection or invocation failure is printed and leaves paths null, so the result
            // is then an empty list rather than null.
            StorageManager sm =
                    (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            // getVolumePaths() is hidden, so it is called through reflection
            Method method =
                    sm.getClass().getMethod("getVolumePaths");
            paths = (String[]) method.invoke(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paths != null && paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                String tempPath = paths[i];
                // Each reported volume path is kept only if its state is "mounted", so ejected or
                // unmounted volumes are filtered out.
                if (checkSDCardMount14(context, tempPath)) {
                    lsInfo.add(tempPath);
                }
            }
        }
        return lsInfo;
    }

    protected static boolean checkSDCardMount14(Context context, String p_strPath) {
        // A null path counts as unmounted. The state comes from the hidden getVolumeState through
        // reflection, and any failure there also returns false.
        if (p_strPath == null) {
            return false;
        }

        StorageManager sm =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method method =
                    sm.getClass().getMethod("getVolumeState", String.class);

            String state = (String) method.invoke(sm, p_strPath);
            return Environment.MEDIA_MOUNTED.equals(state);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get a list of custom paths that should be considered as directories for media to be played.
     *
     * @return String[] An array of individual paths to directories.
     */
    public static String[] getCustomDirectories() {
        // Always an empty array, so getMediaDirectories adds nothing from it.
        String[] paths = new String[0];
        return paths;
    }

    /**
     * Check external storage and the custom paths for media.
     *
     * @return returns an array of String paths to directories.
     */
    public static String[] getMediaDirectories(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        // Checks the SDK level. Devices at or above 4.0 (Ice Cream Sandwich) read volumes through
        // StorageManager; older ones parse /proc/mounts.
        if (isICSOrLater()) {
            // getSDCardInfo never returns null, while the /proc/mounts path can, hence the guard
            // only on the second branch. The result lists storage volumes first and custom
            // directories after them.
            list.addAll(getSDCardInfo(context));
        } else {
            String[] storageDirs = getStorageDirectories();
            if (storageDirs != null)
                list.addAll(Arrays.asList(storageDirs));
        }
        list.addAll(Arrays.asList(getCustomDirectories()));
        return list.toArray(new String[list.size()]);
    }

    public static String formatRateString(float rate) {
        // Two decimals with a trailing "x": 1.5f gives "1.50x".
        return String.format(Locale.US, "%.2fx", rate);
    }

    /**
     * URL-encodes the string as UTF-8
     */
    public static String UrlToUTF8(String url) {
        String sURL = "";
        try {
            // Null or empty input gives "". URLEncoder uses form encoding, so "a b/c" becomes
            // "a+b%2Fc".
            if (url != null) {
                if (url.length() >= 1) {
                    sURL = URLEncoder.encode(url, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        return sURL;
    }

    public final static Comparator<String> CompareApkVersion = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            // Null on either side compares as equal.
            if (lhs != null && rhs != null) {
                // Only lhs is normalised: a dot-free lhs of at least four characters has its last
                // four digits split into two two-digit parts, so "10203" becomes "1.02.03".
                if (!lhs.contains(".") && lhs.length() >= 4) {
                    lhs = lhs.substring(0, lhs.length() - 4) + "." + lhs.substring(lhs.length() - 4, lhs.length() - 2) + "."
                            + lhs.substring(lhs.length() - 2, lhs.length());
                }
                String[] lhsSplit = lhs.split("\\.");
                String[] rhsSplit = rhs.split("\\.");

                // A version with more dot-separated parts is always greater, whatever the values:
                // "1.0.0" beats "9.9".
                if (lhsSplit.length > rhsSplit.length) {
                    return 1;
                } else if (lhsSplit.length < rhsSplit.length) {
                    return -1;
                } else {
                    for (int i = 0; i < lhsSplit.length; i++) {
                        int lhsInt = 0;
                        int rhsInt = 0;
                        // If the lhs part fails to parse, both values stay 0 and that part
                        // compares equal; if only the rhs part fails, lhs is compared against 0.
                        try {
                            lhsInt = Integer.valueOf(lhsSplit[i]);
                            rhsInt = Integer.valueOf(rhsSplit[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Parts are compared numerically from left to right, so compare("10203",
                        // "1.2.4") sees [1,2,3] against [1,2,4] and returns -1.
                        if (lhsInt > rhsInt) {
                            return 1;
                        } else if (lhsInt < rhsInt) {
                            return -1;
                        }
                    }
                    return 0;
                }
            }

            return 0;
        }
    };

    public final static Comparator<LocalAlbumInfo> CompareCount = new Comparator<LocalAlbumInfo>() {
        @Override
        public int compare(LocalAlbumInfo item1, LocalAlbumInfo item2) {
            // Orders albums by count, largest first.
            if (item1.getCount() > item2.getCount()) {
                return -1;
            } else if (item1.getCount() < item2.getCount()) {
                return 1;
            }
            return 0;
        }
    };

    public final static Comparator<UserInfo> CompareUserLoginTime = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo item1, UserInfo item2) {
            // Orders users by login time, largest value first.
            if (item1.getLoginTime() > item2.getLoginTime()) {
                return -1;
            } else if (item1.getLoginTime() < item2.getLoginTime()) {
                return 1;
            }
            return 0;
        }
    };

    public static enum EncodeType {

        /**
         * The set of results getEncoding can return.
         */
        Unknown, GB2312, ISO88591, UTF8, GBK;

    }

    public static void setItemBackground(View view, int num) {
        // No-op.
    }

    /**
     * get the string to Integer
     *
     * @param oper
     */
    public static int getInteger(String oper) {
        // Returns -1 for null or unparsable input, so a parsed "-1" cannot be told apart from a
        // failure.
        int value = -1;
        if (oper == null) return value;
        try {
            value = Integer.parseInt(oper);
        } catch (Exception e) {
            e.printStackTrace();
            value = -1;
        }
        return value;
    }

    /**
     * get the string to long
     *
     * @param oper
     */
    public static long getLong(String oper) {
        // Same contract as getInteger, with -1 for null or unparsable input.
        long value = -1;
        if (oper == null) return value;
        try {
            value = Long.parseLong(oper);
        } catch (Exception e) {
            e.printStackTrace();
            value = -1L;
        }
        return value;
    }

    public static EncodeType getEncoding(String str) {
        // Each charset is tested by encoding and decoding the string and checking that it comes
        // back unchanged; the first charset that passes wins, so a plain ASCII string is reported
        // as GB2312. Null input throws inside every try, so it gives Unknown.
        try {
            if (str.equals(new String(str.getBytes("GB2312"), "GB2312"))) {
                return EncodeType.GB2312;
            }
        } catch (Exception exception) {
        }
        try {
            if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
                return EncodeType.ISO88591;
            }
        } catch (Exception exception1) {
        }
        try {
            if (str.equals(new String(str.getBytes("UTF-8"), "UTF-8"))) {
                return EncodeType.UTF8;
            }
        } catch (Exception exception2) {
        }
        try {
            if (str.equals(new String(str.getBytes("GBK"), "GBK"))) {
                return EncodeType.GBK;
            }
        } catch (Exception exception3) {
        }
        return EncodeType.Unknown;
    }


    public static String LimitKBTranform(String oper) {
        String rate = "";
        // Input is in KB/s; the output puts a comma between number and unit so the two can be
        // split apart. A non-numeric string throws NumberFormatException.
        if (oper == null || oper.equals("")) return "0,KB/s";
        double speed = Double.parseDouble(oper);

        // Precision drops as the value grows: 50.456 gives "50.46,KB/s", 512.34 gives
        // "512.3,KB/s", and 2048 becomes 2 MB/s, printed "2,MB/s".
        if (speed < 100) {
            rate = new DecimalFormat("#.##").format(speed) + ",KB/s";
        } else if (speed < 1024) {
            rate = new DecimalFormat("#.#").format(speed) + ",KB/s";
        } else {
            double temp = speed / 1024f;
            if (temp < 100) {
                rate = new DecimalFormat("#.##").format(temp) + ",MB/s";
            } else {
                rate = new DecimalFormat("#.#").format(temp) + ",MB/s";
            }
        }
        return rate;
    }

    public static String KBTranform(String oper) {
        String rate = "";
        // The empty-input result has no space, unlike the formatted results.
        if (oper == null || oper.equals("")) return "0KB/s";
        double speed = Double.parseDouble(oper);

        // Below 10 two decimals are kept; up to 1024 the value is truncated to a whole number:
        // 9.876 gives "9.88 KB/s" and 512.9 gives "512 KB/s".
        if (speed < 10) {
            rate = new DecimalFormat("#.##").format(speed) + " KB/s";
        } else if (speed < 1024) {
            rate = (long) speed + " KB/s";
        } else {
            double temp = speed / 1024f;
            if (temp < 100) {
                rate = new DecimalFormat("#.##").format(temp) + " MB/s";
            } else {
                rate = new DecimalFormat("#.#").format(temp) + " MB/s";
            }
        }
        return rate;
    }

    public static String KBTranform2(String oper) {
        String rate = "";
        if (oper == null || oper.equals("")) return "0,KB/s";
        double speed = Double.parseDouble(oper);

        // Anything below 1, including 0 or a negative value, is shown as "1,KB/s".
        if (speed < 1) {
            rate = "1" + ",KB/s";
        } else if (speed < 1024) {
            rate = (long) speed + ",KB/s";
        } else {
            double temp = speed / 1024f;
            // MB precision falls with size: 2560 KB/s is 2.5 and gives "2.5,MB/s"; 20480 gives
            // "20,MB/s"; from 100 MB/s up the value is truncated to a whole number.
            if (temp < 10) {
                rate = new DecimalFormat("#.##").format(temp) + ",MB/s";
            } else if (temp >= 10 && temp < 100) {
                rate = new DecimalFormat("#.#").format(temp) + ",MB/s";
            } else {
                rate = (long) temp + ",MB/s";
            }
        }

        return rate;
    }

    public static String KbTranform(String oper) {
        String rate = "";
        if (oper == null || oper.equals("")) return "0Kb/s";
        // The KB/s input is multiplied by 8 to get kilobits: 100 gives "800Kb/s", and 256 gives
        // 2048 Kb, shown as "2Mb/s".
        double speed = Double.parseDouble(oper) * 8;

        if (speed < 1024) {
            rate = (long) speed + "Kb/s";
        } else {
            double temp = speed / 1024f;
            if (temp < 100) {
                rate = new DecimalFormat("#.##").format(temp) + "Mb/s";
            } else {
                rate = new DecimalFormat("#.#").format(temp) + "Mb/s";
            }
        }
        return rate;
    }

    public static String KbTranform2(String oper) {
        String rate = "";
        if (oper == null || oper.equals("")) return "0,Kb/s";
        // Same bit conversion as KbTranform but in comma form; from 100 Mb/s up, the "#" pattern
        // rounds instead of truncating.
        double speed = Double.parseDouble(oper) * 8;

        if (speed < 1024) {
            rate = (long) speed + ",Kb/s";
        } else {
            double temp = speed / 1024f;
            if (temp < 10) {
                rate = new DecimalFormat("#.##").format(temp) + ",Mb/s";
            } else if (temp < 100) {
                rate = new DecimalFormat("#.#").format(temp) + ",Mb/s";
            } else {
                rate = new DecimalFormat("#").format(temp) + ",Mb/s";
            }
        }

        return rate;
    }

    public static String StringToKB(String value) {
        String rate = "";
        if (value == null || value.equals("")) return "0KB";
        // Same thresholds as KBTranform, but for a size in KB, with no "/s" and no space: 9.5
        // gives "9.5KB" and 2048 gives "2MB".
        double speed = Double.parseDouble(value);

        if (speed < 10) {
            rate = new DecimalFormat("#.##").format(speed) + "KB";
        } else if (speed < 1024) {
            rate = (long) speed + "KB";
        } else {
            double temp = speed / 1024f;
            if (temp < 100) {
                rate = new DecimalFormat("#.##").format(temp) + "MB";
            } else {
                rate = new DecimalFormat("#.#").format(temp) + "MB";
            }
        }
        return rate;
    }

    public static String MBTranformtoFloat(String value) {
        String str = "";
        if (value == null || value.equals("")) {
            return "0MB";
        }
        // Input is in MB. It moves to GB at 1024 MB and to TB at 1024 GB: 1536 gives "1.5GB", and
        // 2097152 gives 2048 GB, then "2TB"; zero gives "0MB".
        float speed = Float.parseFloat(value);
        if (speed == 0) {
            str = "0MB";
        } else if (speed < 100) {
            str = new DecimalFormat("#.##").format(speed) + "MB";
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            if (speed < 1024) {
                str = df.format(speed) + "MB";
            } else {
                float temp = speed / 1024f;
                if (temp < 1024) {
                    str = df.format(temp) + "GB";
                } else {
                    temp = temp / 1024f;
                    str = new DecimalFormat("#.##").format(temp) + "TB";
                }
            }
        }
        return str;
    }

    public static String MBTranformtoLong(String value) {
        String str = "";
        if (value == null || value.equals("")) {
            return "0MB";
        }
        // Long.parseLong rejects decimal strings. Integer division truncates, so 1536 gives "1GB"
        // and 1048576 gives "1T"; a negative value falls into the first branch and prints as is.
        long speed = Long.parseLong(value);
        if (speed == 0) {
            str = "0MB";
        } else if (speed < 100) {
            str = speed + "MB";
        } else if (speed < 1024) {
            str = speed + "MB";
        } else {
            long temp = speed / 1024L;
            if (temp < 1024) {
                str = temp + "GB";
            } else {
                str = temp / 1024L + "T";
            }
        }
        return str;
    }

    public static int getBlockSize(long size) {
        int blocksize;
        // From 65536 up, each band doubles and the block size is a quarter of the band's lower
        // bound: 100000 falls in [65536, 131072) and gets 16384. The block size stops at 2097152
        // from 8388608 up.
        if (size < 65536) {
            blocksize = 8192;
        } else if (size < 131072) {
            blocksize = 16384;
        } else if (size < 262144) {
            blocksize = 32768;
        } else if (size < 524288) {
            blocksize = 65536;
        } else if (size < 1048576) {
            blocksize = 131072;
        } else if (size < 2097152) {
            blocksize = 262144;
        } else if (size < 4194304) {
            blocksize = 524288;
        } else if (size < 8388608) {
            blocksize = 1048576;
        } else {
            blocksize = 2097152;
        }
        return blocksize;
    }

    public static ApkVersionItem xmlParseCheckVersion(String result) {
        ApkVersionItem item = null;
        // Null or empty input gives an empty item, while a parse or read error gives null.
        if (null == result || result.length() < 1) {
            return new ApkVersionItem();
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(result));
            int evtType = xmlParser.getEventType();// 一直循环，直到文档结束
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = null;
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        tag = xmlParser.getName();// 节点名
                        // nextText needs the element to hold only text; a nested element raises
                        // XmlPullParserException and the method returns null. A repeated tag
                        // overwrites the earlier value, and unknown tags are ignored.
                        if ("version".equals(tag)) {
                            item.version = xmlParser.nextText();
                        } else if ("url".equals(tag)) {
                            item.url = xmlParser.nextText();
                        } else if ("level".equals(tag)) {
                            item.level = xmlParser.nextText();
                        } else if ("size".equals(tag)) {
                            item.size = xmlParser.nextText();
                        } else if ("time".equals(tag)) {
                            item.time = xmlParser.nextText();
                        } else if ("desc".equals(tag)) {
                            item.desc = xmlParser.nextText();
                        }
                        break;

                    // getEventType reports START_DOCUMENT first, so the item exists before any
                    // START_TAG is handled.
                    case XmlPullParser.START_DOCUMENT:
                        item = new ApkVersionItem();
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    public static String toDoubleString(String str) {
        String value = "00";
        // Pads to at least two digits: "7" gives "07" and "123" stays "123"; null or empty gives
        // "00", and non-numeric input throws NumberFormatException.
        if (str == null || str.equals("")) return value;
        int num = Integer.valueOf(str);
        value = new DecimalFormat("00").format(num);
        return value;
    }

    public static String getRouterFilePath(String filePath, Context context) {
        String path = "";
        if (filePath == null || filePath.equals("")) return path;
        // The prefix is swapped for "/" plus a localized label. String.replace swaps every
        // occurrence of the prefix text, not only the leading one; other paths are returned
        // unchanged.
        if (filePath.startsWith("/mnt/skyuser/Share")) {
            path = filePath.replace("/mnt/skyuser/Share", "/"
                    + context.getString(R.string.public_disk));
        } else if (filePath.startsWith("/mnt/skyuser/Privacy")) {
            path = filePath.replace("/mnt/skyuser/Privacy", "/"
                    + context.getString(R.string.private_disk));
        } else {
            path = filePath;
        }
        return path;
    }

    /**
     * Closes c, if there is one; what close throws is printed, not thrown.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        // Catching Exception also swallows runtime exceptions thrown by close.
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
