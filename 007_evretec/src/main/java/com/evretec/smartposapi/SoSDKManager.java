/*
 * Wraps a system device-control service behind one API for status bar, key, LED, K21 power,
 * secure-IC reset and identifier calls. The constructor looks up the VfSDKService system service
 * first and, only if that yields nothing, the SoSDKService one; every method then delegates to
 * whichever was found. Calls on the first service are made directly, so its exceptions reach the
 * caller. Calls on the fallback sit in try blocks that turn any exception, including one from a
 * null fallback, into false, null, -1 or no effect.
 */
package com.evretec.smartposapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evretec.VfSDKManager;

public class SoSDKManager {
    private VfSDKManager mVfSDKManager = null;
    private com.evretec.SoSDKManager mSoSDKManager;


    @SuppressLint("WrongConstant")
    public SoSDKManager(Context context) {
        Log.d("SoSDKManager", "User : " + context.getPackageName());
        try {
            // The lookup or cast can fail on devices without this service. Catching Error as well
            // as Exception also covers class-loading failures, which leave the field null.
            mVfSDKManager = (VfSDKManager) context.getSystemService("VfSDKService");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (mVfSDKManager != null) {
            Log.d("SoSDKManager", "VfSDKManager Supported");
        } else {
            // Runs outside the try, so a failing cast here propagates from the constructor. A null
            // result is kept and later surfaces as an exception caught inside each method.
            mSoSDKManager = (com.evretec.SoSDKManager) context.getSystemService("SoSDKService");
        }
    }

    public String getSoSDKApiVersion() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getSoSDKApiVersion();
        } else {
            try {
                // Unlike the other getters, this one prints the stack trace before returning null.
                return mSoSDKManager.getSoSDKApiVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public boolean getStatusbarState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getStatusbarState();
        } else {
            try {
                return mSoSDKManager.getStatusbarState();
            } catch (Exception e) {
                // Any failure, including a missing fallback service, reads as false.
                return false;
            }
        }
    }

    public void setStatusbarState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setStatusbarState(enabled);
        } else {
            try {
                // Failures are swallowed without logging, so the caller cannot tell that the state
                // was not applied; the other void setters except setK21PowerUp behave the same
                // way.
                mSoSDKManager.setStatusbarState(enabled);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes the service's int through, or returns -1 when the fallback call fails.
     */
    private int setK21UsingTP(boolean enable) {
        if (mVfSDKManager != null) {
            return mVfSDKManager.setK21UsingTP(enable);
        } else {
            try {
                return mSoSDKManager.setK21UsingTP(enable);
            } catch (Exception e) {
                return -1;
            }
        }
    }

    private boolean getK21UsingTPState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getK21UsingTPState();
        } else {
            try {
                return mSoSDKManager.getK21UsingTPState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public boolean getKeyRecentState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getKeyRecentState();
        } else {
            try {
                return mSoSDKManager.getKeyRecentState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setKeyRecentState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setKeyRecentState(enabled);
        } else {
            try {
                mSoSDKManager.setKeyRecentState(enabled);
            } catch (Exception e) {
            }
        }
    }

    public boolean getKeyHomeState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getKeyHomeState();
        } else {
            try {
                return mSoSDKManager.getKeyHomeState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setKeyHomeState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setKeyHomeState(enabled);
        } else {
            try {
                mSoSDKManager.setKeyHomeState(enabled);
            } catch (Exception e) {
            }
        }
    }

    public boolean getKeyPowerState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getKeyPowerState();
        } else {
            try {
                return mSoSDKManager.getKeyPowerState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setKeyPowerState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setKeyPowerState(enabled);
        } else {
            try {
                mSoSDKManager.setKeyPowerState(enabled);
            } catch (Exception e) {
            }
        }
    }

    public boolean getPowerLedRedState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getPowerLedRedState();
        } else {
            try {
                return mSoSDKManager.getPowerLedRedState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setPowerLedRedState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setPowerLedRedState(enabled);
        } else {
            try {
                mSoSDKManager.setPowerLedRedState(enabled);
            } catch (Exception e) {
            }
        }
    }

    public boolean getPowerLedGreenState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getPowerLedGreenState();
        } else {
            try {
                return mSoSDKManager.getPowerLedGreenState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setPowerLedGreenState(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setPowerLedGreenState(enabled);
        } else {
            try {
                mSoSDKManager.setPowerLedGreenState(enabled);
            } catch (Exception e) {
            }
        }
    }

    public String getIMEI() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getIMEI();
        } else {
            try {
                // Returns null on any fallback failure, so callers of the identifier getters must
                // handle null.
                return mSoSDKManager.getIMEI();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public String getMEID() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getMEID();
        } else {
            try {
                return mSoSDKManager.getMEID();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The only setter that prints a stack trace when the fallback call fails.
     */
    public void setK21PowerUp(boolean enabled) {
        if (mVfSDKManager != null) {
            mVfSDKManager.setK21PowerUp(enabled);
        } else {
            try {
                mSoSDKManager.setK21PowerUp(enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean getK21PowerUpState() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getK21PowerUpState();
        } else {
            try {
                return mSoSDKManager.getK21PowerUpState();
            } catch (Exception e) {
                return false;
            }
        }
    }

    private boolean getK21SecurityStatus() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.getK21SecurityStatus();
        } else {
            try {
                return mSoSDKManager.getK21SecurityStatus();
            } catch (Exception e) {
                return false;
            }
        }
    }

    private boolean wakeUpK21() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.wakeUpK21();
        } else {
            try {
                return mSoSDKManager.wakeUpK21();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns false on a fallback failure, so false does not tell a failed call apart from a false
     * answer by the service; resetSecICWithoutVoltage behaves the same way.
     */
    public boolean resetSecIC() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.resetSecIC();
        } else {
            try {
                return mSoSDKManager.resetSecIC();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public boolean resetSecICWithoutVoltage() {
        if (mVfSDKManager != null) {
            return mVfSDKManager.resetSecICWithoutVoltage();
        } else {
            try {
                return mSoSDKManager.resetSecICWithoutVoltage();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
