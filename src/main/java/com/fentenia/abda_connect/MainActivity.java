/*
 * Flutter host activity that registers four method channels, each answered by CallHandler with its
 * own kind. A static reference to the connect channel lets new intents notify Dart.
 * onActivityResult finishes a pending document pick on a background thread.
 */
package com.fentenia.abda_connect;

import android.content.Intent;
import android.net.Uri;

import unnamed.CallHandler;
import unnamed.MethodChannel;
import unnamed.MessageChannelHost;
import unnamed.TaskRunnable;
import unnamed.ResultWrapper;
import unnamed.AudioRouter;
import unnamed.HostActivity;

public final class MainActivity extends HostActivity {
  /**
   * Static, so it stays set across activity instances. It is null until configureFlutterEngine
   * runs.
   */
  public static MethodChannel intentChannel;
  /**
   * 2097152 bytes is 2 × 1024 × 1024, which is 2 MiB.
   */
  public final int MAX_FILE_SIZE=2097152;
  /**
   * Holds at most one outstanding pick for request 8120. It is cleared before being answered.
   */
  public ResultWrapper pendingResult;
  public AudioRouter audioRouter;
  /**
   * The start: the four method channels answer Dart through CallHandler kinds 0 to 3; the connect
   * channel also carries the calls made to Dart.
   */
  @Override public final void configureFlutterEngine(MessageChannelHost messenger){String[] names={"abda_connect/jawal","abda_connect/audio","abda_connect/connect","abda_connect/documents"}; for(int kind=0;kind<names.length;kind++){MethodChannel channel=new MethodChannel(messenger,names[kind]); channel.setMethodCallHandler(new CallHandler(this,kind)); if(kind==2)intentChannel=channel;} audioRouter=new AudioRouter(this);}
  /**
   * A cancelled pick or missing data answers success(null) at once. Otherwise TaskRunnable gets
   * the source URI and result on a new thread, off the UI thread.
   */
  @Override public final void onActivityResult(int requestCode,int resultCode,Intent data){super.onActivityResult(requestCode,resultCode,data); if(requestCode!=8120||pendingResult==null)return; ResultWrapper result=pendingResult; pendingResult=null; Uri source=data==null?null:data.getData(); if(resultCode!=RESULT_OK||source==null){result.success(null);return;} new Thread(new TaskRunnable(this,source,result,10)).start();}
  /**
   * setIntent makes later getIntent calls see this intent. Dart gets "intent" with no arguments
   * and no reply callback.
   */
  @Override public final void onNewIntent(Intent intent){super.onNewIntent(intent);setIntent(intent);if(intentChannel!=null)intentChannel.invokeMethod("intent",null,null);}
}
