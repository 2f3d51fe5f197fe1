/*
 * NetWorkSpeedUtils samples traffic byte counters once a second on a java.util.Timer thread. Each
 * sample is turned into download and upload rates against the previous sample. The rates are
 * formatted as two lines, "↓ rate" and "↑ rate", and passed to the watcher on that timer thread.
 * startShowNetSpeed() sets the baseline and creates both the task and the timer. Because of that,
 * stopShowNetSpeed() needs a prior start.
 */
package com.example.keep_pets_flutter;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取网络速度
 */
public class NetWorkSpeedUtils {

    private Context context;
    private Watcher watcher;

    private long lastTotalRxBytes = 0;
    private long lastTotalTxBytes = 0;
    private long lastTimeStamp = 0;

    TimerTask task;

    private Timer timer;

    public NetWorkSpeedUtils(Context context, Watcher watcher) {
        this.context = context;
        this.watcher = watcher;
    }

    public void startShowNetSpeed() {
        // The baseline is taken here so that the first tick measures traffic since start.
        lastTotalRxBytes = getTotalRxBytes();
        lastTotalTxBytes = getTotalTxBytes();
        lastTimeStamp = System.currentTimeMillis();
        // A new task each start, since a cancelled one can't be scheduled again.
        task = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };
        timer = new Timer();
        // The first run comes after one second, then one runs every second.
        timer.schedule(task, 1000, 1000);
    }

    public void stopShowNetSpeed() {

        // Cancelling the timer ends its thread, so a later start builds a new one.
        task.cancel();
        timer.cancel();
    }

    private long getTotalRxBytes() {
        // Returns 0 when per-UID stats are unsupported; otherwise device-wide totals in bytes.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : TrafficStats.getTotalRxBytes();
    }

    private long getTotalTxBytes() {
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : TrafficStats.getTotalTxBytes();
    }

    private void showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTotalTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Counters are in bytes, so the difference times 1000 over elapsed ms gives bytes per
        // second; 300 KB over 1,500 ms gives 204800, shown as 200.0 KBps.
        long rxSpeed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        long txSpeed = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        // The baseline moves forward so each rate covers only the interval since the last tick.
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        lastTotalTxBytes = nowTotalTxBytes;
        String speed = ("\u2193 "
                + formatFileSize(rxSpeed)  + "\n"
                + "\u2191 "
                + formatFileSize(txSpeed) );

        watcher.watch(speed);
    }

    /**
     * 格式化单位
     */
    public String formatFileSize(long size) {
        // Zero and negative deltas, such as after a counter reset, show as "0 Bps" and also avoid
        // the log of a non-positive value.
        if (size <=0) return "0 Bps";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        // The power of 1024 is picked by flooring the log base 1024. For 5,000,000, 6.699 / 3.010
        // = 2.23 gives 2, so 5,000,000 / 1,048,576 prints "4.8 MBps".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return String.format("%.1f %sps", (size / Math.pow(1024, digitGroups)), units[digitGroups]);
    }

    public interface Watcher {

        void watch(String speeds);
    }
}
