package com.lanveno.tos.plugins;

import java.util.Date;

/**
 * The user and the main app as the game hands them to the widget. Time stamps are in seconds.
 */
public class UserInformation {

  public static class ExtraInformation {
    public int mainAppVersionCode;
    public String mainAppVersionName;
  }

  public static class UserInformationStore {
    public String userId;
    public String name;
    public int rank;
    public int helperCardId;
    public int currentStamina;
    public int maxStamina;
    public int timeZone;
    public int staminaRechargeTime;
    // The app time stamp as a Date.
    public Date appTime;
    private long serverTimeStamp;
    private long lastRechargeTimeStamp;

    public long GetAppTime_TimeStamp() {
      return appTime.getTime() / 1000;
    }

    public void SetAppTime_TimeStamp(long timeStamp) {
      appTime = new Date(timeStamp * 1000);
    }

    public long GetServerTime_TimeStamp() {
      return serverTimeStamp;
    }

    public void SetServerTime_TimeStamp(long timeStamp) {
      serverTimeStamp = timeStamp;
    }

    public long GetLastRechargeTime_TimeStamp() {
      return lastRechargeTimeStamp;
    }

    public void SetLastRechargeTime_TimeStamp(long timeStamp) {
      lastRechargeTimeStamp = timeStamp;
    }
  }
}
