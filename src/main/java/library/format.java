/*
 * String, number and date helpers. They reformat timestamps, group and zero-pad money amounts, map
 * status codes and day or month numbers to Indonesian labels, and read the current time in several
 * shapes. Three static message counters are shared across the whole class.
 */
package library;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class format {
    //Formatting
    private Calendar calendar;

    //format dd/mm/yyyy hh:mi
    public String getFormatdate(String stringJamDB) {
        // Expects "date time" with the date as year-month-day joined by '-'; "Y-M-D T" becomes
        // "D/M/Y T". Input with no space, or fewer than two dashes, throws
        // ArrayIndexOutOfBoundsException.
        String[] arrJam = stringJamDB.split(" ");
        String[] tanggal = arrJam[0].split("-");
        String stringJam = tanggal[2] + "/" + tanggal[1] + "/" + tanggal[0] + " " + arrJam[1];
        return stringJam;
    }

    //status transaksi
    public String getStatus(String statuslog) {
        // "1" maps to a request label and "2" or "3" to a response label. Any other value is
        // returned unchanged.
        if (statuslog.equals("1")) {
            statuslog = "Request -> ";
        } else if (statuslog.equals("2") || statuslog.equals("3")) {
            statuslog = "Response <- ";
        }
        return statuslog;
    }

    //format angka 2000000000 jadi 2.000.000.000
    public String getMoneyformat(String s){
        // The German locale groups digits with '.'. Non-numeric input throws
        // NumberFormatException.
        return NumberFormat.getNumberInstance(new Locale("de")).format(Long.valueOf(s));
    }

    //tambah nol di depan sampai panjang 10 karakter
    public String getMoney_zero(String s){
        int length = s.length();
        String temp = "";
        // Adds 10 minus the length in zeros, so "123" gets seven zeros and becomes "0000000123".
        // Input of 10 or more characters is returned unchanged.
        for (int i = 1;i<11-length;i++){
            temp += "0";
        }
        return temp + s;
    }

    //jumlah pesan
    private static int jmlpsn,jmlpsn2,jmlpsn3 = 0;

    /**
     * The counters are static, so a value set anywhere is seen everywhere; all three start at 0.
     */
    public static void setJmlpsn(int jmlpsn){
        format.jmlpsn = jmlpsn;
    }
    public static void setJmlpsn2(int jmlpsn2){
        format.jmlpsn2 = jmlpsn2;
    }
    public static void setJmlpsn3(int jmlpsn3){
        format.jmlpsn3 = jmlpsn3;
    }

    public static int getJmlpsn(){
        return jmlpsn;
    }
    public static int getJmlpsn2(){
        return jmlpsn2;
    }
    public static int getJmlpsn3(){
        return jmlpsn3;
    }

    public String getToday(String fromdatef){
        SimpleDateFormat newsFormat = new SimpleDateFormat(fromdatef);
        Date Today = new Date();
        return newsFormat.format(Today);
    }

    //formatting tanggal
    public String getDate(String newdate,String date,String olddate){
        String neew;
        try{
            SimpleDateFormat sdf1 = new SimpleDateFormat(olddate);
            SimpleDateFormat sdf2 = new SimpleDateFormat(newdate);
            // If the date does not match olddate, returns "" and prints the stack trace.
            Date tgglT  = sdf1.parse(date);
            neew = sdf2.format(tgglT);
        }catch(ParseException e){
            neew = "";
            e.printStackTrace();
        }
        return neew;
    }

    public String getNow(){
        SimpleDateFormat newsFormat = new SimpleDateFormat("HH:mm");
        Date Today = new Date();
        return newsFormat.format(Today);
    }

    //jam & menit sebagai angka HHmm
    public int getNown(){
        SimpleDateFormat newsFormat = new SimpleDateFormat("HHmm");
        Date Today = new Date();
        // Leading zeros are lost: 09:05 becomes 905.
        return Integer.valueOf(newsFormat.format(Today));
    }

    //mengambil last day of month
    public int getLastdayofMonth(String dateformat,int limit){
        calendar = Calendar.getInstance();
        // Moves limit months ahead, goes to day 1, then steps back one day. The result is the last
        // day of the month before, so limit 1 gives the end of the current month. dateformat must
        // produce digits only, or the parse throws.
        calendar.add(Calendar.MONTH,limit);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
        return Integer.valueOf(sdf.format(calendar.getTime()));
    }

    public String getHari(int i){
        String[] hari = {"Senin", "Selasa", "Rabu", "Kamis", "Jum'at", "Sabtu", "Minggu"};
        // 1 maps to Senin and 7 to Minggu; any value outside 1 to 7 throws.
        return hari[i - 1];
    }

    public String getBulan(int i){
        String[] bulan = {"Januari","Februari","Maret","April","Mei","Juni","Juli","Agustus","September","Oktober","November","Desember"};
        return bulan[i - 1];
    }
}
