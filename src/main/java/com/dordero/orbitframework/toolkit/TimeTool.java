/*
 * Converts between UTC timestamp strings, epoch milliseconds and localized readable texts. The
 * parsing methods all use the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' read in UTC. On a parse failure
 * they print the trace, report it through SentryTool and return 0 or "error" instead of throwing.
 * timeFormat picks a single unit for an elapsed time, while formatTime(Context, double) breaks a
 * duration into several units recursively.
 */
package com.dordero.orbitframework.toolkit;

import android.content.Context;

import com.dordero.orbitframework.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeTool {

    /**
     * Unit sizes in seconds. A month is fixed at 30 days and a year at twelve such months, that is
     * 360 days.
     */
    static final int IM_MINUTE  = ( 60 ) ;
    static final int IM_HOUR    =  ( 60 * IM_MINUTE  ) ;
    static final int IM_DAY     = ( IM_HOUR * 24 ) ;
    static final int IM_MONTH   = ( IM_HOUR * 24 * 30 ) ;

    //time in milliseconds
    public static String timeFormat(Context ctx,long timeMillisenconds){

        String timeDesc = "";

        // convert to seconds
        long timeSecond = timeMillisenconds / 1000;

        // Elapsed seconds are tested against growing units and divided by the chosen one,
        // truncating. For example, 7,500,000 ms is 7500 s, which is under a day, so the hours text
        // gets 7500 / 3600 = 2. Anything up to 60 s, negative input included, gets the seconds
        // text.
        if ( timeSecond <= 60) {
            timeDesc = ctx.getString(R.string.DATE_SECONDS_AGO);
        }
        else if( timeSecond < IM_HOUR){
            String formatString = ctx.getString(R.string.DATE_MINUTES_AGO);
            timeDesc = String.format(formatString,timeSecond / IM_MINUTE);
        }
        else if( timeSecond < IM_DAY){
            String formatString = ctx.getString(R.string.DATE_HOURS_AGO);
            timeDesc = String.format(formatString,timeSecond / IM_HOUR);
        }
        else if( timeSecond < IM_MONTH){
            String formatString = ctx.getString(R.string.DATE_DAYS_AGO);
            timeDesc = String.format(formatString,timeSecond / IM_DAY);
        }
        else if( timeSecond < IM_MONTH * 12){
            String formatString = ctx.getString(R.string.DATE_MONTHS_AGO);
            timeDesc = String.format(formatString,timeSecond / IM_MONTH);
        }
        else{
            String formatString = ctx.getString(R.string.DATE_YEARS_AGO);
            timeDesc = String.format(formatString,timeSecond / (IM_MONTH*12));
        }
        return timeDesc;
    }

    /**
     * Returns end minus start in milliseconds, negative when end is earlier, and 0 if either
     * string fails to parse.
     */
    public static long getTimeInterval(String start_time,String end_time){

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long charge = 0;
        try {
            Date start = dataFormat.parse(start_time);
            Date now = dataFormat.parse(end_time);
            charge = (now.getTime() - start.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return charge;
    }

    /**
     * Same as getTimeInterval, but measured against the device's current time.
     */
    public static long getTimeIntervalUtilNowNoFormat(String last_message_time){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long charge = 0;
        try {
            Date lastDate  = dataFormat.parse(last_message_time);
            Date now = new Date();
            charge = (now.getTime() - lastDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return charge;
    }

    /**
     * Feeds the elapsed milliseconds to timeFormat.
     */
    public static String getTimeIntervalUtilNow(Context ctx,String last_message_time){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String charge = "error";
        try {
            Date lastDate  = dataFormat.parse(last_message_time);
            Date now = new Date();
            long diff = (now.getTime() - lastDate.getTime());
            charge = timeFormat(ctx,diff);
        } catch (ParseException e) {
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return charge;
    }

    //格式化秒
    public static String formatTime(Context context, double seconds) {
        // Writes the largest fitting unit, then formats the remainder again after rounding it to
        // two decimals. For example, 3725 s gives 1 hour, leaving 125 s, which gives 2 minutes,
        // leaving 5 s. A zero remainder yields an empty string, so the text can end with a space.
        String retString = "";
        // 秒
        if (seconds == 0) {
            retString = "";
        } else if (seconds < 60) {
            int value = (int)seconds;
            retString = context.getResources().getString(R.string.UNIT_SECONDS, value);
        }
        // 分钟
        else if (seconds < 60*60) {
            int value = (int)(seconds/60);
            retString = context.getResources().getString(R.string.UNIT_MINUTES, value) + " " + formatTime(context, checkDecimal(seconds % 60));
        }
        // 小时
        else if (seconds < 60*60*24) {
            int value = (int)seconds/(60*60);
            retString = context.getResources().getString(R.string.UNIT_HOURS, value) + " " + formatTime(context, checkDecimal(seconds % (60*60)));
        }
        // 天（1个月=30天）
        else if (seconds < 60*60*24*30) {
            int value = (int)seconds/(60*60*24);
            retString = context.getResources().getString(R.string.UNIT_DAYS, value) + " " + formatTime(context, checkDecimal(seconds % (60*60*24)));
        }
        // 月
        else {
            int value = (int)seconds/(60*60*24*30);
            retString = context.getResources().getString(R.string.UNIT_MONTHS, value) + " " + formatTime(context, checkDecimal(seconds % (60*60*24*30)));
        }
        return retString;
    }
    // 检查小数
    public static double checkDecimal(double value) {
        // Half-up rounding to two decimals trims floating-point noise left by the modulo before
        // the remainder is formatted again.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The output formatter has no zone set, so the UTC input is rewritten in the device's default
     * time zone. Any exception yields "error".
     */
    public static String formatTime(String inputDateFormat){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat outputDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStrGot = "error";
        try {
            Date dateTmp = dataFormat.parse(inputDateFormat);
            dateStrGot = outputDataFormat.format(dateTmp);
        }
        catch (Exception e){
            e.printStackTrace();
            SentryTool.uploadErrorMessage(e);
        }
        return dateStrGot;
    }

    /**
     * The day is taken in UTC, so near midnight it can differ from the local calendar day.
     */
    public static String getTimeyyyyMMdd(long date){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date formatTime = new Date(date);
        String dateStrGot = dataFormat.format(formatTime);
        return dateStrGot;

    }

    /**
     * Unlike getTimeyyyyMMdd, no zone is set here, so the clock time is in the device's default
     * zone.
     */
    public static String getTimeHHmmss(long date){
        SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm:ss");
        Date formatTime = new Date(date);
        String dateStrGot = dataFormat.format(formatTime);
        return dateStrGot;

    }


    /**
     * Writes the same UTC pattern the parsing methods read, so the result can be passed back to
     * them.
     */
    public static String getCurrentTimeFormat(){
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        String time = dataFormat.format(now);
        return time;
    }
}
