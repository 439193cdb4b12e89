/*
 * Closes an IC or RF card after a delay using a single java.util.Timer. A partial wake lock is
 * held from start until the close task runs or stop is called. start replaces any pending timer
 * and records the card type in a static field that the task reads when it fires.
 */
package com.evretec.smartposapi.card;

import com.evretec.smartposapi.card.CardReader2.CardType;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.icc.Icc;

import java.util.Timer;
import java.util.TimerTask;

public class CardTimerTask {

  private static Timer timer = null;
  private final static String TAG = CardTimerTask.class.getSimpleName();
  /**
   * 1000 × 60 × 3 = 180000 ms, three minutes.
   */
  public static int TIME = 1000 * 60 * 3;
  public static int cardType = 0;

  public static void start(int timeout, int type) {
    Log.d(TAG, "start timeout=" + timeout + ",type=" + type);

    // Cancelling first keeps at most one close task pending; the new type overwrites the old one.
    if (null != timer) {
      timer.cancel();
      timer = null;
    }
    acquireWakeLock();
    cardType = type;
    timer = new Timer();
    timer.schedule(new CloseCardTask(), timeout);
  }

  public static boolean isStart() {
    // timer is not cleared when the task fires, so this stays true afterward until stop or the
    // next start.
    return null != timer;
  }

  public static void stop() {
    Log.d(TAG, "stop");
    if (null != timer) {
      timer.cancel();
      timer = null;
    }
    releaseWakeLock();
  }

  static class CloseCardTask extends TimerTask {

    @Override
    public void run() {
      try {
        Log.d(TAG, "task run type = " + cardType);
        // Types other than RF_CARD_AB and IC_CARD close nothing, but the wake lock is still
        // released in finally.
        if (cardType == CardType.RF_CARD_AB) {
          Icc.getInstance().close(CardType.RF_CARD_AB);
        } else if (cardType == CardType.IC_CARD) {
          Icc.getInstance().close(CardType.IC_CARD);
        }
      } catch (SDKException e) {
        e.printStackTrace();
      } finally {
        releaseWakeLock();
      }
    }
  }

  private static PowerManager.WakeLock mWakeLock = null;

  public static void acquireWakeLock() {//设置电源锁
    if (null == DeviceMaster.getInstance().getContext()) {
      return;
    }

    // The lock is created and acquired only while this class holds none, so repeated starts keep a
    // single lock. With no context, nothing is acquired.
    if (null == mWakeLock) {
      PowerManager pm = (PowerManager) DeviceMaster.getInstance().getContext()
          .getSystemService(Context.POWER_SERVICE);
      mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      mWakeLock.acquire();
    }
  }

  private static void releaseWakeLock() {
    if (null != mWakeLock && mWakeLock.isHeld()) {
      mWakeLock.release();
      mWakeLock = null;
    }
  }
}
