/*
 * Connects the host activity's lifecycle to UnionSDK through one shared instance. onCreate starts
 * SDK initialization on the activity's UI thread, and onActivityResult passes activity results on
 * to the SDK on that thread. applicationInit stores the activity and reads an isDebug flag from an
 * XML asset into instance state. A null callFunction result and a 0 from GetExitUI are the only
 * values these methods return; the others return nothing.
 */
package com.zenvovo.platform.android.game.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.zenvovo.platform.android.game.proxy.init.IZenvovoInitCallBack;
import com.zenvovo.platform.android.game.proxy.pay.IZenvovoPayCallBack;
import com.zenvovo.platform.android.game.proxy.session.IZenvovoSessionCallBack;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZenvovoActivityStubImpl implements IZenvovoActivityStub
{ 
   
    /**
     * Lazily created shared instance, built at most once by getInstance.
     */
    private static ZenvovoActivityStubImpl instance = null;
    
    
    private String TAG=getClass().getSimpleName();
    /**
     * Set only by readConfig. It stays false when the asset cannot be opened or parsed, or has no
     * matching element.
     */
    private boolean isDebug=false;
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test, run under the class lock, stops two threads that both saw null from each
     * building an instance.
     */
    public static ZenvovoActivityStubImpl getInstance()
    {
        if (instance == null)
        {
            synchronized (ZenvovoActivityStubImpl.class)
            {
                if (instance == null)
                {
                    instance = new ZenvovoActivityStubImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigurationChanged(Activity activity, final Configuration newConfig)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            }
        });
    }


    @Override
    public void onNewIntent(final Intent intent)
    {
    }

    /**
     * The forwarded call runs on the UI thread, possibly after this method returns, so the
     * parameters are final to be captured by the task.
     */
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onActivityResult(activity,requestCode,resultCode,data);
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle bundle)
    {

    }

    @Override
    public void onCreate(final Activity activity)
    {
        // Initialization runs on the UI thread with the activity's Application and the activity
        // itself. Its outcome is only written to the log, so the caller gets no success or failure
        // signal.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Log.e(TAG, "activity:"+activity);
				Application application = activity.getApplication();
				 // Each of the three callback outcomes only logs: onError for an exception,
				 // onFailure with the SDK's reason text, and onSuccess.
				 UnionSDK
                 .getInstance()
                 .initSDK(
                 		application,
                 		activity,
                         new DispatcherCallback<JsonObject>() {
                             @Override
                             public void onError(Exception e) {
                            	 Log.e(TAG, "sdk:onError:初始化失败");
                             }

                             @Override
                             public void onFailure(int type, String reason) {
                            	 Log.e(TAG, "sdk:onFailure:初始化失败："+reason);
                            	 
                             }

                             @Override
                             public void onSuccess(String msg, JsonObject data) {
                            	 Log.e(TAG, "sdk:初始化成功");
                             }
                         }
                 );
			}
		});

    }



    @Override
    public void onStart(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onRestart(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onResume(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onPause(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onStop(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onDestroy(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	
            }
        });
    }




    /**
     * The init, session and pay callbacks are accepted but not called in this method.
     */
    @Override
    public void applicationInit(final Activity activity, final IZenvovoInitCallBack initCallback, final IZenvovoSessionCallBack sessionCallback, IZenvovoPayCallBack payCallback)
    {

        // readConfig runs synchronously on the calling thread, so isDebug is already set when
        // applicationInit returns.
        mActivity = activity;
      //读取配置文件
        readConfig(activity);
        
        // This goes through mActivity, so the assignment above must come first.
        mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});


    }

    /**
     * Returns null for every function name and parameter list.
     */
    @Override
    public Object callFunction(Activity activity, String functionName, Object... params)
    {
        return null;
    }
    


 


	/**
	 * Activity from the latest applicationInit call; null until then.
	 */
	private Activity mActivity;//保存当前的activity
    List<String> list = new ArrayList<String>();

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

	}
	
	
	/**
	 * Parses the asset with DOM and looks only at direct element children of the root named
	 * clientKey, then at their direct element children named isDebug. For example,
	 * <root><clientKey><isDebug>true</isDebug></clientKey></root> sets isDebug to true. When
	 * several isDebug elements match, the last one read wins.
	 */
	public void readConfig(Activity context)
	{
		// The asset stream is closed when the block ends, on success or failure.
		try (InputStream input = context.getAssets().open("funcellconfig.xml")) {

			 
              DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
              DocumentBuilder builder=factory.newDocumentBuilder();
              Document doc=builder.parse(input);
              Element root=doc.getDocumentElement();
              
              NodeList rootChildren=root.getChildNodes();


              if (rootChildren != null) 
              {
              	for (int i = 0; i < rootChildren.getLength(); i++)
              	{
        				
        				
        				
        				Node node = rootChildren.item(i);
        				// Text nodes, such as whitespace between tags, are skipped. Only element
        				// nodes are checked by name.
        				if (node.getNodeType() == Node.ELEMENT_NODE)
        				{
        				
        					
        					Element element = (Element) node;
        					
        					// The match is exact and case-sensitive, and only direct children of
        					// the root count, so a clientKey nested deeper is ignored.
        					if(element.getNodeName().equals("clientKey"))
        					{
                              
                              NodeList keyChildren=element.getChildNodes();


        		    			if (keyChildren != null) 
        		    			{
        		    				for (int j = 0; j < keyChildren.getLength(); j++)
        		    				{
        				
        				
        		    					Node keyNode = keyChildren.item(j);
        		    					if (keyNode.getNodeType() == Node.ELEMENT_NODE)
        		    					{
        	    				
        		    						//填充节点信息
        		    						Element keyElement = (Element) keyNode;
        		    						 
        		    						
        		    						if(keyElement.getNodeName().equals("isDebug"))
        		    						{
        		    							
        		    							// parseBoolean ignores case but not spaces, and
        		    							// getTextContent keeps whitespace. So "TRUE" gives
        		    							// true, while " true " or "yes" gives false.
        		    							isDebug=(Boolean.parseBoolean( keyElement.getTextContent()));
	        		    						
        		    						}
        		    						
        		    			          
        		    					}
        	    			          
        	    		
        		    				}

        		    			}
        					
        					}
        				
        					
        		
        				}
        			          
        		
              	}
			}
              
			
		
		
		} catch (Exception e) {
			// Any failure, such as a missing asset or malformed XML, is printed to standard error
			// and swallowed, and isDebug keeps the value it had before.
			System.err.println(e);
		}
	}
	
	
}
