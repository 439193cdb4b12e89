/*
 * Drives one serial link to a companion device: it picks the device path and baud rate from the
 * terminal model, opens the port, sends framed commands and checks the frames that come back.
 * Callers take the object from getInstance, then call exchange or exchangeWithTimeout. Unless
 * protol is 3, exchange first runs ensureConnected, which opens the port at a fixed rate or, in
 * auto mode, tries the model's rate and otherwise power-cycles the device over GPIO and retries a
 * list of rates. Both exchange methods share a rolling sequence number and read through
 * receiveResponse, which hands the checked bytes to FrameBuilder for parsing.
 */
package com.evretec.command;

import android.content.Context;
import android.os.PowerManager;
import android.serialport.SerialPort;
import android.util.Log;

import com.evretec.command.k.DeviceState;
import com.evretec.exception.SDKException;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.utils.StringUtil;
import com.evretec.utils.log4j.Log4jUtil;

import java.io.File;
import java.io.IOException;

public class SerialCommandPort extends SerialPort {
	
    private final String logTag = "Transfer";
    // 默认波特率
    private final int defaultBaudRate = 115200;
    // 波特率 1500000
    private final int fastBaudRate = 1500000;
    // 波特率 3000000
    private final int highBaudRate = 3000000;
    // 超时时间1000ms
    private final long timeoutMillis = 1000L;
    // 串口连接状态
    private boolean connected = false;


    
    // 串口设备
    private final String devTtyS1 = "/dev/ttyS1";
    private final String devTtyHsl1 = "/dev/ttyHSL1";

    /**
     * Lazily created by getInstance; releaseInstance only drops this reference, so the next
     * getInstance builds a fresh object with connected and fixedBaudMode false, without closing
     * any port the old object opened.
     */
    private static SerialCommandPort instance = null;

    /**
     * Shared by every object and both exchange methods; it is advanced before each frame and wraps
     * from 0xFF back to 0x01, so after frame 255 comes 1, not 0.
     */
    private static int frameSeq = 0x00;

    private SerialCommandPort() {

    }
    private PowerManager.WakeLock wakeLock;
    /**
     * Supplies the context that acquireWakeLock needs; while it is null acquireWakeLock does
     * nothing.
     */
    private void setContext(Context context) {
		this.context = context;
	}
    
    public void releaseInstance(){
    	if(instance != null) {
    		instance = null;
    	}
    }


    // 型号
  
  private final String modelP990XD = "P990-XD";
  private final String modelHI96 = "HI96";
  private final String modelZWDT200 = "ZW-DT200";
  private final String modelZWWT200 = "ZW-WT200";
  private final String modelX990 = "X990";
  private final String modelA9 = "A9";
  private final String modelI80 ="i80"; 
  
  
    
  private FrameBuilder frameBuilder = new FrameBuilder();
  
  
    /***
     * 按终端型号选择串口设备并以指定波特率打开
     * @param port 波特率
     * @return 打开成功返回true
     */
    public boolean openPort(int port) {
    	// Models not listed below keep this path; the second branch sets the same value again.
    	String devicePath = devTtyHsl1;
        try {
        	String modelOpen = android.os.Build.MODEL;
        	if (modelOpen.equalsIgnoreCase(modelHI96)
    				|| modelOpen.equalsIgnoreCase(modelZWWT200)
    				|| modelOpen.equalsIgnoreCase(modelZWDT200)) {
        		devicePath = devTtyS1;
			} else if (modelOpen.equalsIgnoreCase(modelX990)
    				|| modelOpen.equalsIgnoreCase(modelA9)
    				|| modelOpen.equalsIgnoreCase(modelI80)
    				|| modelOpen.equalsIgnoreCase(modelP990XD)) {
        		devicePath = devTtyHsl1;
    		}
            File device = new File(devicePath);
            // The port argument is the baud rate, passed straight on. Open failures come back as
            // false rather than exceptions, so the retry loop in ensureConnected can move on to
            // the next rate.
            return openSerialPort(device, port);
        } catch(SecurityException e) {
            e.printStackTrace();
            return false;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取单例对象
     * @return
     */
    public static SerialCommandPort getInstance() {
        // The outer check skips the lock once the object exists; the inner check stops two threads
        // that both saw null from creating two objects.
        if(instance == null) {
           synchronized(SerialCommandPort.class) {
               if(instance == null) {
                   instance = new SerialCommandPort();
               }
           }
        }
        return instance;
    }

    /**
     * 发送指令帧并按协议接收响应帧
     *
     * @param dataHead 首部数据
     * @param dataBody
     * @param timeout  读取超时时间
     * @param protol   0、3：发送并接收；1：只发送；2：只接收；3 时不检查连接
     * @return ApduResponse实例；未知协议返回null
     * @throws SDKException 发送或接收帧时出现的异常
     */
    public synchronized ApduResponse exchange(byte[] dataHead, byte[] dataBody, int timeout,int protol) throws SDKException {
        if(protol!=3)
        	ensureConnected();

        // The sequence advances before the branch, so send-only, receive-only and unknown protol
        // values also use up a number.
        frameSeq++;
        if(frameSeq > 0xFF){frameSeq = 0X01;}
        if(protol == 0 || protol == 3) {
            byte[] frame = frameBuilder.buildFrame((byte) frameSeq, dataHead, dataBody);
            ApduResponse result = null;
            try {
                write(frame);
                result =receiveResponse(dataHead,timeout,0);
                // Result codes map to exceptions: 0 returns the response, -1 is a wrong command
                // echo, -2 an LRC mismatch, any other value a general error.
                int resultCode = result.getResultCode();
                if(resultCode == 0) {
                    return result;
                } else if(resultCode == -1) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                } else if(resultCode == -2) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                } else {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }/*只发送*/
        else if(protol == 1) {
            // Nothing is read back, so a response with code 0 is made up locally once the write
            // succeeds.
            byte[] frame = frameBuilder.buildSendOnlyFrame((byte) frameSeq, dataHead, dataBody);
            try {
                write(frame);
                ApduResponse result = new ApduResponse();
                result.setResultCode(0);
                return result;
            } catch(IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
        }/*只接收*/
        else    if(protol == 2){
        	try {
        		// Receive-only has no request header to match, so null is passed with mode 1 and
        		// the frame is parsed raw.
        		ApduResponse result = receiveResponse(null,timeout,1);
        		int resultCode = result.getResultCode();
        		if(resultCode == 0) {
        			return result;
        		} else if(resultCode == -1) {
        			throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
        		} else if(resultCode == -2) {
        			throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
        		} else {
        			throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        		}
        	} catch(IOException e) {
        		e.printStackTrace();
        		throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
        	}
        }
        // Reached only for protol values other than 0 to 3, after the connection check has already
        // run.
        return null;
    }

    /**
     * 接收响应数据
     * @param dataHead
     * @param timeout
     * @param protol 1 时不按首部数据解析
     * @return     返回ApduResponse实例
     */
    private ApduResponse receiveResponse(byte[] dataHead, int timeout,int protol) throws SDKException, IOException {
        byte[] data = {51};
        // The wait is never below 300 ms: a timeout of 100 becomes 300, 5000 stays 5000. A read
        // result of 2 also closes the port and clears connected, so the next exchange reconnects;
        // results 3 and 4 leave the port open.
        int readResult = read(data, data.length, (timeout < 300) ? 300L : timeout);

        switch(readResult) {
            case 0:
                break;
            case 2:
                connected = false;
                closeSerialPort();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            case 4:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            case 3:
                throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
        }

        // One leading zero byte is skipped and the start byte is read again with the fixed 1000 ms
        // timeout; two zeros in a row end in the start-byte error below.
        if( data[0] == 0x00) {
            Log.d(logTag, "stx 首字节读到0");
            readResult = read(data, data.length, timeoutMillis);
            switch(readResult) {
                case 0:
                    break;
                case 2:
                    connected = false;
                    closeSerialPort();
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
                case 4:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                case 3:
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_STOP);
            }
        }
        if(data[0] != 0x02) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR);
        }

        int len;
        {
            byte[] rLen = new byte[2];
            // The length gets a fixed 2000 ms regardless of the caller's timeout, and any failure
            // is reported as a timeout without closing the port.
            readResult = read(rLen, rLen.length, 2000L);
            if(readResult != 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
            }
            // The two length bytes are read as decimal digits packed in hex form, not as a binary
            // count: bytes 0x01 0x05 become the string "0105" and then 105. A byte with a nibble
            // above 9 is reported as a communication error.
            try {
                len = Integer.valueOf(StringUtil.byte2HexStr(rLen));
            } catch (NumberFormatException e) {
                throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
            }
        }

        // Holds len body bytes, then the end byte, then one further byte: a length of 105 gives
        // 107 bytes with the end byte 0x03 expected at index 105.
        byte[] responseFrame = new byte[len + 1 + 1];
        readResult = read(responseFrame, responseFrame.length, timeoutMillis*2);
        if(readResult != 0) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT);
        }

        if(responseFrame[responseFrame.length - 1 - 1] != (byte) 0x03) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR);
        }



        // Mode 1 comes only from the receive-only path; other calls let FrameBuilder compare the
        // reply with the request header.
        if(protol == 1) {
            return frameBuilder.parseRawResponse(responseFrame);
        } else {
            return frameBuilder.parseResponse(responseFrame, dataHead);
        }
    }

    /**
     * 建立串口连接；自动波特率模式下失败时重启K21并依次尝试各波特率<br/>
     * 必须在发送帧之前调用此方法。
     *
     * @throws SDKException 连接失败抛出
     */
    private synchronized void ensureConnected() throws SDKException {
        // connected is cleared by a read timeout in receiveResponse and by useFixedBaud or
        // useAutoBaud, which is what forces a new open here.
        if(connected) {
            return;
        }
        Log4jUtil log = new Log4jUtil();
		log.configure();
        // Fixed mode makes a single attempt at baudRate, with no readiness check and no power
        // cycle.
        if (fixedBaudMode) {
			if (getInstance().openPort(baudRate)) {
				connected = true;
			}
			if (!connected) {
				throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
			}
			return;
		}else
        	//尝试打开串口
			if (getInstance().openPort(getModelBaudRate())&&isReady()) {
				connected = true;
				return;
			}
			// Power-cycles the device: off, 50 ms, on, then waits 3000 ms on P990-XD and i80 and
			// 1000 ms on other models before probing.
			K21GpioController ctrl = new K21GpioController();
			ctrl.K21PowerOff();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			new K21GpioController().K21PowerOn();
			
			String model = android.os.Build.MODEL;
			if(model.equalsIgnoreCase(modelP990XD)||model.equalsIgnoreCase(modelI80)){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else  {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 在超时时间内依次尝试型号对应的波特率

			long openPortTimeStart = System.currentTimeMillis();
			
			// Rates to probe: P990-XD tries 1500000 then 115200, HI96 and both ZW models try
			// 1500000 then 3000000, and every other model tries 3000000 alone.
			int[] portList = new int[]{highBaudRate};
			if (model.equalsIgnoreCase(modelP990XD)) {
				portList = new int[]{fastBaudRate, defaultBaudRate};
			} else if(model.equalsIgnoreCase(modelHI96)
					|| model.equalsIgnoreCase(modelZWWT200)
					|| model.equalsIgnoreCase(modelZWDT200)){
				portList = new int[]{fastBaudRate, highBaudRate};
			}

			// The deadline is checked only between passes, so a pass that starts before 1000 ms
			// runs all its rates; each rate that opens but is not ready adds a 200 ms pause.
			while ((System.currentTimeMillis() - openPortTimeStart) < timeoutMillis) {
				for(int p : portList) {
					if(getInstance().openPort(p)) {
						// An open port alone is not enough; if DeviceState does not report the
						// device, the port is closed again before the next rate is tried.
						connected = isReady();
						if(!connected) {
							getInstance().closeSerialPort();
							try {
								Thread.sleep(200L);
							} catch(InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// Leaves the rate loop; the check just below then leaves the timing
							// loop.
							break;
						}
					}
				}
				if(connected) {
					break;
				}
			}
        if(!connected) {
            throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
        }
    }
    
    /****
     * 根据智能终端型号获取波特率
     * @return
     */
    public int getModelBaudRate(){
    	// HI96, P990-XD and both ZW models get 1500000; X990, A9, i80 and any unknown model get
    	// 3000000.
    	String model = android.os.Build.MODEL;
		if (model.equalsIgnoreCase(modelHI96)||model.equalsIgnoreCase(modelP990XD) ||model.equalsIgnoreCase(modelZWWT200)||model.equalsIgnoreCase(modelZWDT200)) {
			return fastBaudRate;
		} else if (model.equalsIgnoreCase(modelX990)||model.equalsIgnoreCase(modelA9)||model.equalsIgnoreCase(modelI80)) {
    			return highBaudRate;
    		}
		return highBaudRate;
    }

    /**
     * 使用固定波特率 baudRate 连接，下次通讯时重新连接
     */
    public void useFixedBaud() {
    	// The port is not closed here; clearing connected makes the next checked exchange reopen
    	// at baudRate, so baudRate should be set before that call.
    	this.fixedBaudMode = true;
		this.connected = false;
    }
    
    public void useAutoBaud() {
    	this.fixedBaudMode = false;
		this.connected = false;
    }
    
    public boolean isReady(){
    	// Readiness comes from DeviceState, not from the serial port itself.
    	return DeviceState.getInstance().isConnected();
    }





    /**
     * Both fields are public and read by ensureConnected on each new connection; baudRate matters
     * only while fixedBaudMode is true.
     */
    public boolean fixedBaudMode = false;
    public int baudRate = 115200;
    /**
     * 发送指令帧并接收响应帧，不检查连接状态
     *
     * @param dataHead 首部数据
     * @param dataBody
     * @param timeout  读取超时时间
     * @return ApduResponse实例
     * @throws SDKException 发送或接收帧时出现的异常
     */
    public synchronized ApduResponse exchangeWithTimeout(byte[] dataHead, byte[] dataBody, int timeout) throws SDKException {

        // Behaves like exchange with protol 3: no connection check, a full request frame, and the
        // same mapping of result codes to exceptions.
        frameSeq++;
        if(frameSeq > 0xFF){frameSeq = 0X01;}
        
            byte[] frame = frameBuilder.buildFrame((byte) frameSeq, dataHead, dataBody);
            ApduResponse result = null;
            try {
                write(frame);
                result =receiveResponse(dataHead,timeout,0);
                int resultCode = result.getResultCode();
                if(resultCode == 0) {
                    return result;
                } else if(resultCode == -1) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR);
                } else if(resultCode == -2) {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR);
                } else {
                    throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER);
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
            }
       
    }
    private Context context=null;
    /**
     * 获取电源锁
     */
    public void acquireWakeLock() {
        //获取电源管理器对象  
    	if(context!=null){
    	PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);  
        // A partial wake lock keeps the CPU running while the screen is off; each call creates a
        // new lock and stores it in wakeLock.
        this.wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DPA");  
        wakeLock.acquire();  
    	}
    }
 // 释放电源锁
    private void releaseWakeLock() {
        // Checking isHeld first means a second call, or a lock that was never acquired, does
        // nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    
}
