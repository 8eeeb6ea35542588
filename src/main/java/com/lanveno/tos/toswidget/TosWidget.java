/*
 * Drives a home-screen widget that shows a user's name, UID, rank, stamina bar and helper-card
 * icon from values stored in this package's SharedPreferences. onUpdate marks the widget active,
 * resolves layout and view ids by name, starts a repeating alarm aimed at MyReceiver and then
 * calls updateInformation. updateInformation reads the stored record through GetInfo, projects
 * stamina forward to the current time and hands the result to _updateInformation, which rebuilds
 * the RemoteViews and pushes them to every widget instance. All state is static and shared across
 * calls: the current UserInfo, the cached icon bitmap, the resource ids, the alarm and the click
 * PendingIntent. onDisabled cancels the alarm and clears the active flag so the alarm is not
 * re-armed.
 */
package com.lanveno.tos.toswidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanveno.tos.plugins.UserInformation;

import java.util.Calendar;
import java.util.Date;

public class TosWidget extends AppWidgetProvider {

  public static final String PACKAGE_NAME = "com.lanveno.tos.toswidget";
  public static final int PACKAGE_VERSION = 1;

  public static final String SP_USERINFO_UID = "SP_USERINFO_UID";
  public static final String SP_USERINFO_NAME = "SP_USERINFO_NAME";
  public static final String SP_USERINFO_RANK = "SP_USERINFO_RANK";
  public static final String SP_USERINFO_HELPER_CARD_ID = "SP_USERINFO_HELPER_CARD_ID";
  public static final String SP_USERINFO_CURRENT_STA = "SP_USERINFO_CURRENT_STA";
  public static final String SP_USERINFO_MAX_STA = "SP_USERINFO_MAX_STA";
  public static final String SP_USERINFO_APP_TIME_STAMP = "SP_USERINFO_APP_TIME_STAMP";
  public static final String SP_USERINFO_SERVER_TIME_STAMP = "SP_USERINFO_SERVER_TIME_STAMP";
  public static final String SP_USERINFO_LAST_STA_TIME_STAMP =
      "SP_USERINFO_LAST_STA_TIME_STAMP";
  public static final String SP_USERINFO_TIME_ZONE = "SP_USERINFO_TIME_ZONE";
  public static final String SP_USERINFO_STAMINA_RECOVER_SPAN =
      "SP_USERINFO_STAMINA_RECOVER_SPAN";

  public static final String SP_WIDGET_IS_ACTIVE = "SP_WIDGET_IS_ACTIVE";
  public static final String SP_MAPPED_APP_PACKAGE_NAME = "SP_MAPPED_APP_PACKAGE_NAME";
  public static String MAPPED_APP = "com.lanveno.tos.zh";
  public static final String SP_MAPPED_APP_VERSION_CODE = "SP_MAPPED_APP_VERSION_CODE";
  public static final String SP_MAPPED_APP_VERSION_NAME = "SP_MAPPED_APP_VERSION_NAME";

  public static final String MAIN_APP_NAME = "com.lanveno.tos.zh";
  public static final String MAIN_APP_NAME2 = "com.lanveno.tos.zh.ex";
  public static final String STORE_APP_NAME = "com.lanveno.tos.zh";
  public static final String MAIN_APP_NAME3 = "com.lanveno.tos.zh.dev";

  /**
   * Period of the repeating alarm: one broadcast every 10 seconds.
   */
  private static final int UPDATE_INTERVAL_MS = 10000;
  /**
   * Non-null once setAlarm has scheduled the alarm, so later calls do not schedule it again;
   * disableAlarm resets it to null.
   */
  private static AlarmManager alarm = null;

  public static Context appContext = null;
  public static UserInfo userInfo = null;
  public static Bitmap icon;

  /**
   * Gates the debug logging throughout this class and UserInfo.
   */
  public static boolean isDev = true;

  public static Resources res = null;

  /**
   * Resource ids are resolved at run time by updateResId; -1 means not yet resolved, and
   * _updateInformation checks the layout id for that value before inflating.
   */
  public static int res_tos_widget_activity_main = -1;
  public static int res_root_layout = -1;
  public static int res_name = -1;
  public static int res_uid = -1;
  public static int res_stamina = -1;
  public static int res_rank = -1;
  public static int res_text_stamina = -1;
  public static int res_login = -1;
  public static int res_image = -1;
  public static int res_defaulticon = -1;
  public static int res_bottomLinearLayout = -1;


  public static UserInformation.ExtraInformation extraInfo = null;

  public static int testingInt = 0;

  public static int STAMINA_RECHARGE_TIME = 8;


  public static final String LOGIN_MSG = "召喚師你今天還沒有登入哦";
  public static final String LOGINED_MSG = "召喚師你今天已經登入了！";
  public static final String DISABLE_MSG = "起動中";

  public static String downloadURL =
      "http://icons.example/tosicon/100/@num.png?t=@current_time_stamp";

  int delta = 1;


  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    appContext = context.getApplicationContext();
    // The active flag must be set before setAlarm, which only schedules while isActive returns
    // true.
    setActive(context, true);
    updateResId(context);
    RemoteViews views =
        new RemoteViews(context.getPackageName(), res_tos_widget_activity_main);
    ComponentName thisWidget = new ComponentName(context, TosWidget.class);
    if (userInfo == null) {
      userInfo = new UserInfo();
    }
    if (extraInfo == null) {
      extraInfo = new UserInformation.ExtraInformation();
    }

    setAlarm(context);

    if (isDev) {
      Log.e("HelloWidget", "Updated..." + "(Context: " + context + ")");
    }
    setOnClickIntent(context);

    views.setOnClickPendingIntent(res_root_layout, pendingOnClickIntent);
    appWidgetManager.updateAppWidget(thisWidget, views);
    // Last, so that the full views replace the ones above, which hold only the click intent.
    updateInformation(context);
  }

  @Override
  public void onDisabled(Context context) {
    // Cancel the alarm first and then clear the flag, so a later setAlarm call does nothing until
    // onUpdate marks the widget active again.
    disableAlarm(context);
    userInfo = null;
    setActive(context, false);
    if (isDev) {
      Log.e("HelloWidget", "Disabled...");
      Log.e("HelloWidget", "isActive = " + isActive(context));
    }
  }

  // Test data: shows a dummy user with one more stamina point on each call
  public static void updateInformation(Context context, boolean needDownloadImage) {
    int currentStamina = userInfo.currentStamina + 1;
    userInfo = new UserInfo("Summoner", "123,456,789", 0, currentStamina, 3600, 0,
        new Date(), 8);

    _updateInformation(context, false);
  }

  /**
   * Picks one of three sources for the shown user. If the package context cannot be created, the
   * user is a placeholder with the not-installed message. If GetInfo returns null, it is a
   * placeholder asking the user to log in. Otherwise it is the stored record with stamina brought
   * up to date. Placeholders have maxStamina and rank 0, which hides the stamina row and the rank
   * in _updateInformation.
   */
  public static void updateInformation(Context context) {
    Log.e("HelloWidget", "should enter update user INfo step 0 ");
    if (context == null) {
      if (isDev) {
        Log.e("HelloWidget", "context is null !!!!!");
      }
      return;
    }
    Context appContext = null;
    boolean needDownloadImage = false;
    try {
      appContext = context.createPackageContext(context.getPackageName(), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    UserInformation.UserInformationStore storedInfo = new UserInformation.UserInformationStore();
    UserInfo tosUserInfo = null;
    if (appContext != null) {

      // GetInfo writes into extraInfo, so it must exist before that call; otherwise the resulting
      // exception is caught there and the stored record is treated as missing.
      if (extraInfo == null) {
        extraInfo = new UserInformation.ExtraInformation();
      }

      long currentTime = Calendar.getInstance().getTimeInMillis();

      storedInfo = GetInfo(context);
      if (storedInfo != null) {

        if (userInfo == null) {
          userInfo = new UserInfo();
        }

        // A download is needed when the helper card differs from the one last shown or when no
        // bitmap is cached in memory.
        needDownloadImage = userInfo.monsterID != storedInfo.helperCardId || icon == null;

        // Stamina recovered since the last recharge, corrected by the server/app clock offset
        int diffTime =
            (int) (storedInfo.GetServerTime_TimeStamp() - storedInfo.GetAppTime_TimeStamp());
        // Adds one point per full recharge span elapsed since the last recharge, using integer
        // division. Example: an offset of 0, 3000 seconds since the last recharge and a span of
        // 600 add 3000 / 600 = 5 points.
        storedInfo.currentStamina +=
            (int) ((diffTime + currentTime / 1000 - storedInfo
                .GetLastRechargeTime_TimeStamp()) / storedInfo.staminaRechargeTime);

        // The projected value can pass the maximum after a long absence, so it is clamped to
        // maxStamina.
        if (storedInfo.currentStamina > storedInfo.maxStamina) {
          storedInfo.currentStamina = storedInfo.maxStamina;
        }
        tosUserInfo =
            new UserInfo(storedInfo.name, storedInfo.userId, storedInfo.rank,
                storedInfo.currentStamina, storedInfo.maxStamina, storedInfo.helperCardId,
                storedInfo.appTime, storedInfo.timeZone);
      } else {
        tosUserInfo =
            new UserInfo("請登入!", "", 0, 0, 0, 0, new Date(), 8);
      }
    } else {
      tosUserInfo =
          new UserInfo("還沒有安裝神魔之塔!", "", 0, 0, 0, 0, new Date(), 8);
    }

    userInfo = tosUserInfo;
    _updateInformation(context, needDownloadImage);
  }

  /**
   * Builds a fresh RemoteViews from the static userInfo and pushes it. It fills the texts, hides
   * the rank when it is 0 and hides the stamina row when maxStamina is 0, then chooses the icon
   * and attaches the click intent.
   */
  private static void _updateInformation(Context context, boolean needDownloadImage) {
    ComponentName thisWidget = new ComponentName(context, TosWidget.class);
    if (res_tos_widget_activity_main == -1) {
      updateResId(context);
      if (isDev) {
        Log.e("HelloWidget", "res_tos_widget_activity_main == -1 --- renew to: "
            + res_tos_widget_activity_main);
      }
    }

    RemoteViews views = new RemoteViews(context.getPackageName(), res_tos_widget_activity_main);
    views.setTextViewText(res_name, userInfo.name);
    views.setTextViewText(
        res_uid,
        userInfo.uid.compareTo("") != 0 ? "UID: " + userInfo.uid
            : "");
    if (userInfo.rank != 0) {
      views.setViewVisibility(res_rank, View.VISIBLE);
      views.setTextViewText(res_rank, "等級: " + userInfo.rank);
    } else {
      views.setViewVisibility(res_rank, View.GONE);
    }

    if (userInfo.maxStamina != 0) {
      views.setViewVisibility(res_bottomLinearLayout, View.VISIBLE);
      views.setProgressBar(res_stamina, userInfo.maxStamina, userInfo.currentStamina, false);
      views.setTextViewText(res_text_stamina, userInfo.currentStamina + "/"
          + userInfo.maxStamina);
    } else
      views.setViewVisibility(res_bottomLinearLayout, View.GONE);

    if (isDev) {
      Log.e("HelloWidget", "Should Download is " + needDownloadImage);
      Log.e("HelloWidget", "Should Download filename is " + userInfo.monsterID);
    }

    // The helper card id doubles as the cache file name and as the @num value in the download URL.
    final String fileName = userInfo.monsterID + "";

    if (needDownloadImage) {
      // Tries the on-disk cache before going to the network.
      icon = FileManager.loadBitmap(context, fileName);
      if (icon == null) {
        // The final updateAppWidget below runs first, without the new image. When the download
        // finishes, this callback sets the bitmap on the same views and pushes them again. It then
        // clears the cache folder and saves only this bitmap, so the folder keeps only the latest
        // card's image.
        new AsyncDownload(new AsyncDownload.Action() {
          @Override
          public void setBitmap(Bitmap bitmap) {
            Log.e("HelloWidget", "Should Download filename at async is "
                + userInfo.monsterID);
            icon = bitmap;
            views.setImageViewBitmap(res_image, icon);
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, views);
            FileManager.cleanUpFolder(context);
            FileManager.saveBitmap(context, fileName, bitmap);
          }
        }, downloadURL.replace("@num", fileName).replace("@current_time_stamp",
            Calendar.getInstance().getTimeInMillis() + ""));
      } else {
        views.setImageViewBitmap(res_image, icon);
      }
    } else {
      // Without a download, the cached bitmap is reused only for a real card id; id 0 and a
      // missing bitmap both fall back to the default drawable.
      if (userInfo.monsterID != 0) {
        if (icon != null) {
          views.setImageViewBitmap(res_image, icon);
        } else {
          views.setImageViewResource(res_image, res_defaulticon);
          icon = null;
        }
      } else {
        views.setImageViewResource(res_image, res_defaulticon);
        icon = null;
      }
    }

    // The pending intent is a static that may be null in a new process, so it is recreated here
    // before it is attached.
    if (pendingOnClickIntent != null) {
      views.setOnClickPendingIntent(res_root_layout, pendingOnClickIntent);
    } else {
      setOnClickIntent(context);
      views.setOnClickPendingIntent(res_root_layout, pendingOnClickIntent);
    }
    AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, views);
  }

  private static Intent onClickIntent = null;
  private static PendingIntent pendingOnClickIntent = null;

  /**
   * Creates the intent and pending intent once and keeps them in statics. FLAG_CANCEL_CURRENT only
   * takes effect on that first creation, because later calls return early while the statics are
   * set.
   */
  private static void setOnClickIntent(Context context) {
    if (onClickIntent == null) {
      onClickIntent = new Intent(context, DummyActivity.class);
    }

    if (pendingOnClickIntent == null) {
      pendingOnClickIntent =
          PendingIntent.getActivity(context, 0, onClickIntent,
              PendingIntent.FLAG_CANCEL_CURRENT);
    }
  }

  /**
   * PendingIntents match by action and target component, so disableAlarm can build an equal intent
   * to cancel the same alarm.
   */
  private static PendingIntent getPendingIntentForAlarm(Context context) {
    Intent intent = new Intent(context, MyReceiver.class);

    intent.setAction("ALARM_ACTION");
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  public static void setAlarm(Context context) {
    Log.e("HelloWidget", "should enter setalarm: ");
    Log.e("HelloWidget", "setalarm is active : " + isActive(context));
    if (alarm == null && isActive(context)) {
      Log.e("HelloWidget", "setalarm entered : ");
      PendingIntent pendingIntent = getPendingIntentForAlarm(context);

      alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Calendar calendar = Calendar.getInstance();

      // RTC alarms do not wake the device; the first broadcast is due immediately and then repeats
      // every UPDATE_INTERVAL_MS.
      alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), UPDATE_INTERVAL_MS,
          pendingIntent);
    }
  }

  public static void disableAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, MyReceiver.class);
    intent.setAction("ALARM_ACTION");

    alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
    alarm = null;
  }


  // Whether lastDate falls on the current day of the given server time zone (hours)
  private static boolean logined(Date lastDate, int timeZone) {
    Date day_now = new Date();

    long diff_time_from_server_to_gmt = timeZone * 60 * 60 * 1000;
    long diff_time_from_local_to_gmt = -day_now.getTimezoneOffset() * 60L * 1000L;

    return lastDate.getTime() + (diff_time_from_server_to_gmt - diff_time_from_local_to_gmt)
        + diff_time_from_local_to_gmt > (day_now.getTime() + diff_time_from_server_to_gmt)
        / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS;
  }

  /**
   * Returns null when no helper card id is stored (0 or less) or when reading throws. It also
   * overwrites the static MAPPED_APP and the version fields of extraInfo as a side effect. Stored
   * times are in seconds, the unit updateInformation compares against currentTime / 1000.
   */
  public static UserInformation.UserInformationStore GetInfo(Context context) {
    UserInformation.UserInformationStore storedInfo = null;
    try {
      {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);

        storedInfo = new UserInformation.UserInformationStore();
        storedInfo.userId = sharedPreferences.getString(SP_USERINFO_UID, "");
        storedInfo.name = sharedPreferences.getString(SP_USERINFO_NAME, "");
        storedInfo.rank = sharedPreferences.getInt(SP_USERINFO_RANK, 0);
        storedInfo.helperCardId = sharedPreferences.getInt(SP_USERINFO_HELPER_CARD_ID, 0);
        storedInfo.currentStamina = sharedPreferences.getInt(SP_USERINFO_CURRENT_STA, 0);
        storedInfo.maxStamina = sharedPreferences.getInt(SP_USERINFO_MAX_STA, 0);
        storedInfo.timeZone = sharedPreferences.getInt(SP_USERINFO_TIME_ZONE, 0);
        // With no stored span, the default of 10 is used, which also keeps the stamina division
        // from dividing by zero.
        storedInfo.staminaRechargeTime =
            sharedPreferences.getInt(SP_USERINFO_STAMINA_RECOVER_SPAN, 10);

        storedInfo.SetAppTime_TimeStamp(sharedPreferences.getLong(SP_USERINFO_APP_TIME_STAMP, 0));
        storedInfo.SetServerTime_TimeStamp(sharedPreferences.getLong(
            SP_USERINFO_SERVER_TIME_STAMP, 0));
        storedInfo.SetLastRechargeTime_TimeStamp(sharedPreferences.getLong(
            SP_USERINFO_LAST_STA_TIME_STAMP, 0));


        MAPPED_APP =
            sharedPreferences.getString(SP_MAPPED_APP_PACKAGE_NAME, STORE_APP_NAME);
        extraInfo.mainAppVersionCode = sharedPreferences.getInt(SP_MAPPED_APP_VERSION_CODE, 0);
        extraInfo.mainAppVersionName =
            sharedPreferences.getString(SP_MAPPED_APP_VERSION_NAME, "");

        if (storedInfo.helperCardId <= 0)
          return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return storedInfo;
  }


  /**
   * Looks up every id by name in this package's resources; getIdentifier returns 0 for a name it
   * cannot find.
   */
  public static void updateResId(Context context) {
    res = context.getResources();

    res_tos_widget_activity_main =
        res.getIdentifier("tos_widget_activity_main", "layout", context.getPackageName());
    res_root_layout = res.getIdentifier("root_layout", "id", context.getPackageName());

    res_name = res.getIdentifier("name", "id", context.getPackageName());
    res_uid = res.getIdentifier("uid", "id", context.getPackageName());
    res_rank = res.getIdentifier("rank", "id", context.getPackageName());
    res_stamina = res.getIdentifier("stamina", "id", context.getPackageName());
    res_text_stamina = res.getIdentifier("text_stamina", "id", context.getPackageName());
    res_login = res.getIdentifier("login", "id", context.getPackageName());
    res_image = res.getIdentifier("image", "id", context.getPackageName());

    res_defaulticon =
        res.getIdentifier("defaulticon", "drawable", context.getPackageName());
    res_bottomLinearLayout =
        res.getIdentifier("bottomLinearLayout", "id", context.getPackageName());
  }

  public static boolean isActive(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
    // Defaults to true, so before any widget event has written the flag the widget counts as
    // active and setAlarm may schedule.
    return sharedPreferences.getBoolean(SP_WIDGET_IS_ACTIVE, true);
  }

  public static void setActive(Context context, boolean active) {
    SharedPreferences.Editor editor =
        context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
    editor.putBoolean(SP_WIDGET_IS_ACTIVE, active);
    // commit writes synchronously, so a following isActive call already sees the new value.
    editor.commit();
  }

  public static boolean isUpdated(int left, int right) {
    return left >= right;
  }
}
