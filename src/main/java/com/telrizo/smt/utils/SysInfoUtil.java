/*
 * Gathers a snapshot of the device and app into an SmtAppInfo and posts it as JSON to
 * "/app/appInfo". The snapshot covers phone identifiers when READ_PHONE_STATE is granted, build
 * and package versions, CPU and memory read from /proc, screen size and language. run() drives the
 * whole flow by calling the private readers in turn, and those readers fall back to empty or zero
 * values instead of throwing when a read fails. The instance holds only the application, which
 * serves as the Context for every system service lookup and for size formatting.
 */
package com.telrizo.smt.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.entity.SmtAppInfo;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SysInfoUtil implements Runnable {

    /**
     * Context for system services, package lookup and size formatting.
     */
    private final MyApplication app;

    public SysInfoUtil(MyApplication app) {
        this.app = app;
    }

    /**
     * 获取可用内存大小
     * @return
     */
    private String getAvailMemory(){
        // availMem is the system's free-memory figure in bytes; formatFileSize turns it into a
        // human-readable size string.
        ActivityManager am = (ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(app,mi.availMem);
    }

    /**
     * 获取总内存大小
     * @return
     */
    private String getTotalMemory(){
        // The first line of /proc/meminfo holds the total in kB, e.g. "MemTotal: 376360 kB" splits
        // into ["MemTotal:", "376360", "kB"], so fields[1] * 1024 gives 385392640 bytes.
        String path="/proc/meminfo";
        long totalMemory=0;
        try{
            FileReader fReader = new FileReader(path);
            BufferedReader bReader = new BufferedReader(fReader, 8192);
            String content = bReader.readLine();//MemTotal:         376360 kB
            String[] fields = content.split("\\s+");
            for (String num : fields) {
               Log.i(content, num + "\t");
           }
            totalMemory = Long.parseLong(fields[1]) * 1024;
            bReader.close();
        }catch (IOException e){}
        return Formatter.formatFileSize(app, totalMemory);
    }

    /**
     * Reports the default display's size as "width*height", e.g. "1080*1920".
     */
    public String getHeightAndWidth(){
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width + "*" + height;
    }

    /**
     * 系统语言
     * @return
     */
    public static String getSystemLanguage() {
        // Returns only the language code of the default locale, e.g. "zh", with no country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 得到手机IMEI号，IESI号，手机型号，手机品牌
     * @return
     */
    private String getInfo(){
        TelephonyManager mTm=(TelephonyManager)app.getSystemService(Service.TELEPHONY_SERVICE);
        String imei=mTm.getDeviceId();
        String imsi=mTm.getSubscriberId();
        String model= android.os.Build.MODEL; // 手机型号
        String brand= android.os.Build.BRAND;//手机品牌
        String number=mTm.getLine1Number();
        Log.i("text", "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号："+ model + "手机品牌：" + brand+"手机号码"+number);
        // Values the telephony manager returns as null appear as the text "null" in this labelled
        // string.
        return "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号："+ model + "手机品牌：" + brand+"手机号码"+number+"  SDK版本："+android.os.Build.VERSION.SDK+",\n系统版本:"+android.os.Build.VERSION.RELEASE;
    }

    /**
     * 得到mac信息
     * @return
     */
    private String getMacAddress(){
        WifiManager wifiManager = (WifiManager) app.getSystemService(app.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The MAC string comes from the current Wi-Fi connection info and is also logged.
        String result=wifiInfo.getMacAddress();
        Log.i("text", "手机macAdd:" + result);
        return result;
    }

    /**
     * 读 "/proc/cpuinfo" 文件前两行，按空白拆分，取出cpu型号与频率两个字符串。
     * @return
     */
    private String[] getCpuInfo(){
        String path="/proc/cpuinfo";
        // Both slots start empty so a failed read still returns two strings rather than nulls.
        String[] cpuinfo={"",""};
        String[] fields;
        try{
            FileReader fr=new FileReader(path);
            BufferedReader reader=new BufferedReader(fr, 8192);
            String line = reader.readLine();
            fields=line.split("\\s+");
            // Tokens from index 2 onward follow the name and ":" tokens; for a line "Processor :
            // AArch64 rev 4" slot 0 becomes "AArch64 rev 4 ", with a trailing space.
            for (int i = 2; i < fields.length; i++) {
                cpuinfo[0] = cpuinfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields=line.split("\\s+");
            // Only the third token of the second line is kept, in slot 1.
            cpuinfo[1] += fields[2];
            reader.close();
        }catch(IOException e){}
        // After an IOException the slots keep whatever was filled before the failure.
        Log.i("text", "cpuinfo:" + cpuinfo[0] + " " + cpuinfo[1]);
        return cpuinfo;
    }

    @Override
    public void run() {
        final SmtAppInfo info = new SmtAppInfo();
        info.setOs("Android");
        // Identifiers are read only when READ_PHONE_STATE is granted; otherwise, or if reading
        // them throws, imei, imsi and mobile stay unset and the upload goes on without them.
        if (ActivityCompat.checkSelfPermission(app, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager mTm = (TelephonyManager) app.getSystemService(Service.TELEPHONY_SERVICE);
                if (mTm != null) {
                    String imei = mTm.getDeviceId();
                    String imsi = mTm.getSubscriberId();
                    String number = mTm.getLine1Number();
                    info.setImei(imei);
                    info.setMobile(number);
                    info.setImsi(imsi);
                }
            } catch (Exception e) {
            }
        }
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        // The username is included only when someone is logged in.
        if (MyApplication.getLoginUser() != null) {
            info.setUsername(MyApplication.getLoginUser().getUsername());
        }
        info.setSdk(Build.VERSION.SDK);
        info.setAndroidVersion(Build.VERSION.RELEASE);

        PackageManager pm = app.getPackageManager();
        PackageInfo pi = null;
        try {
            // A NameNotFoundException skips both version fields, while the package name below is
            // still set.
            pi = pm.getPackageInfo(app.getPackageName(), 0);
            info.setAppVersionName(pi.versionName);
            info.setAppVersionCode(pi.versionCode+"");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.setPackageName(app.getPackageName());
        // Arrays.toString joins the two CPU slots in the "[first, second]" form.
        info.setCpu(Arrays.toString(getCpuInfo()));
        info.setTotalMem(getTotalMemory());
        info.setAvailMem(getAvailMemory());
        info.setDisplay(getHeightAndWidth());
        info.setLanguage(getSystemLanguage());
        info.setCreateDate(new Date());

        RequestParams params = new RequestParams();
        // The whole object is serialized with fastjson and sent as the single "info" form field.
        params.put("info", JSON.toJSONString(info));

        // The success handler is empty, so the server reply is not used.
        HttpConfig.post(MyApplication.getInstance(), "/app/appInfo", params, new JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            }
        });
    }
}
