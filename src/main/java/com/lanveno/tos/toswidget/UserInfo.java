/*
 * Plain holder for the values shown in the widget; TosWidget builds one per refresh and reads its
 * fields directly.
 */
package com.lanveno.tos.toswidget;

import android.util.Log;

import java.util.Date;

class UserInfo {
  public String name;
  public String uid; // user ID
  public int rank;
  public int currentStamina = 0;
  public int maxStamina = 0;
  public int monsterID = 0;
  public Date lastDate;
  public int timeZone;



  public UserInfo(String name, String uid, int rank, int currentSta, int maxSta, int monsterID,
      Date date, int timeZone) {
    this.name = name;
    this.uid = uid;
    this.rank = rank;
    this.currentStamina = currentSta;
    this.maxStamina = maxSta;
    this.monsterID = monsterID;
    this.lastDate = date;
    this.timeZone = timeZone;
  }
  
  /**
   * Fallback values used before any stored record is read: maxStamina 10 and timeZone 8, with
   * monsterID 0, which selects the default icon.
   */
  public UserInfo()
  {
    this.name = "Not Found";
    this.uid = "";
    this.rank = 0;
    this.currentStamina = 0;
    this.maxStamina = 10;
    this.monsterID = 0;
    this.lastDate = new Date();
    this.timeZone = 8;
  }

  /**
   * Logs only when TosWidget.isDev is set.
   */
  public void Print() {
    if( TosWidget.isDev)
    {
      Log.e("HelloWidget", "name: " + this.name);
      Log.e("HelloWidget", "monsterID: " + this.monsterID);
    }
  }
}
