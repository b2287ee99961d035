/*
 * Controls a live-TV app in another package through a bound AIDL service, kept as one instance per
 * process. The ServiceConnection callbacks set service and connected asynchronously. Because of
 * that, openLive calls ensureConnected, sleeps, and rechecks connected before making the remote
 * call. If the bind never completes, openLive falls back to launching the target app. init only
 * starts binding and always returns true.
 */
package com.sellator.third;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import aidl.IHuantvService;

public class HuantvController {

    private static HuantvController sharedInstance = null;
    private Context context;
    /**
     * Set true only in onServiceConnected, and false on disconnect, on release, or when the
     * package is missing; openLive checks it before touching service.
     */
    private boolean connected;

    public final static String CHANGE_TYPE_INDEX = "change_type_index";
    public final static String CHANGE_TYPE_NEXT = "change_type_next";
    public final static String CHANGE_TYPE_PRE = "change_type_pre";
    public final static String CHANGE_TYPE_ID = "change_type_id";
    
    private HuantvController(Context context) {
        this.context = context;
        this.connected = false;
    }

    
    /**
     * Does nothing while connected; otherwise it clears old state and starts a new bind, whose
     * result arrives later through the callbacks rather than before this returns.
     */
    private void ensureConnected() {
    	if(!this.connected) {
    		if(null != this.service) {
       			MyLog.d("HuantvController", "reconnect-----");
       			releaseService();
       		}
       		else {
       			MyLog.d("HuantvController", "reinit-----");
       		}
       		connectService();
       	} 
    }
    
    private String packageName = "tv.huan.broadbandbox";
    IHuantvService service;
    private ServiceConnection boundConn = null;

    private void connectService(){
    	ServiceConnection conn = null;
        // Unbinds any earlier connection first, so at most one binding is held, even if the
        // previous one never reached onServiceConnected.
        if(null != boundConn) {
        	try {
        		context.unbindService(boundConn);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	boundConn = null;
        }
        // With the target package absent, nothing is bound and connected stays false, so openLive
        // takes its app-launch fallback.
        if(!BaseUtils.checkPackageInstalled(context, packageName)) {
        	connected = false;
        	return;
        }
    	
        Intent intent = new Intent();
        intent.setAction("tv.huan.broadbandbox.LiveControlService");
        intent.setPackage(packageName);
        conn = new ServiceConnection() {
        	public void onServiceDisconnected(ComponentName name) {
	            MyLog.i("HuantvController","onServiceDisconnected");
                connected = false;
                try {
                	if(null != service) {
	      				service = null;
	      		   	}
	           } catch (Exception e) {
	           	   service = null;
	        	   e.printStackTrace();
        	   }
            }
            public void onServiceConnected(ComponentName name, IBinder boundService) {
                MyLog.i("HuantvController","onServiceConnected");
                service = IHuantvService.Stub.asInterface(boundService);
                connected = true;
            }
        };
        
        try {
        	context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        	// Recorded only after bindService returns without throwing, so the next connectService
        	// knows what to unbind.
        	boundConn = conn;
        } catch (Exception e) {
        	MyLog.d("HuantvController", "bind aidl error!");
        	try {
                   context.unbindService(conn);
            } catch (Exception ex) {
            	   ex.printStackTrace();
            }
            service = null;
        }       
    }
    
    private void releaseService() {
        // service is cleared only when connected; either way connected ends false, and
        // ensureConnected then binds afresh.
        if(connected) {
        	try {
                  if(null != service) {
        	       service = null;
        	  }
            } catch (Exception e) {
        	      e.printStackTrace();
            }
        }
        connected  = false;
    }
    
    public static HuantvController getInstance(Context context) {
        synchronized (HuantvController.class) {
            if (sharedInstance == null) {
                sharedInstance = new HuantvController(context);
            }
        }
        return sharedInstance;
    }

    public boolean init() {
        this.ensureConnected();
        return true;
    }

    public boolean openLive(String number, String type) {
    	try {
    	   // retry the connection, counting down from 3 to 0
    	   int i = 3;
		   // Up to four rounds of ensureConnected plus a 500 ms sleep, about 2 s in all. i is
		   // tested at 3, 2, 1 and 0, and the loop leaves at the first round where connected is
		   // true or i has reached 0.
		   while(true) {
			  if(!connected) {
				  this.ensureConnected();
				  Thread.sleep(500);
			  }
			  MyLog.i("HuantvController", "try Count:" + i);
			  if(connected || i-- <= 0) {
				  break;
			  }
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
    	try {
    		// Still unbound after the retries: the target app is launched instead, so number and
    		// type are not applied, and the result is only whether the launch succeeded.
    		if(!connected) {
    			if(BaseUtils.openAppPure(context,packageName, null)) {
    				return true;
    			}
    			return false;
    		}
    		
        	if(null != service) {
        		service.openLive(number, type);
        	}
        	return true;
        } catch (RemoteException ex) {
        	ex.printStackTrace();
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return false;		
    }
}
