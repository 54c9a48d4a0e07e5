/*
 * Debug helpers that, when APLMakeupConfig enables assert output, check for main-thread calls and
 * false conditions by creating an exception to capture the current stack and walking its frames.
 * They also save a RawImage under external storage, and force garbage collection before reading
 * native heap figures.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.os.Debug;
import android.os.Environment;
import android.os.Looper;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

import java.io.File;

public class 
DebugAssert {
    
    private static String LOG_TAG = "APLMakeupProcess";
    
    public static void debug_MainThreadCall_Assert() {
        // The whole check is skipped unless the config enables assert output.
        if(APLMakeupConfig.sharedInstance().isOutputAssertMsg()){
            Thread curThread = Thread.currentThread();
            Looper mainLooper = Looper.getMainLooper();
            // Compares the main Looper's thread with the current one; the throw and catch only
            // capture the stack at this point for outputStackTraceLog.
            if(null != mainLooper && mainLooper.getThread() != curThread) {
                try {
                    throw new Exception("Call MUST BE in Main Thread!");
                }
                catch (Exception e) {
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    outputStackTraceLog(stackTrace);
                }
            }
        }
    }
    
    public static void debug_NSParameterAssert(boolean expression) {
        if(!expression){
            // A trace is produced only for a false expression while assert output is on.
            if( APLMakeupConfig.sharedInstance().isOutputAssertMsg() ) {
                try {
                    throw new Exception("Call Parameter has error!");
                }
                catch (Exception e) {
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    outputStackTraceLog(stackTrace);
                }
            }
        }
    }
    
    public static void debug_SaveRawImg( RawImage rawImg, String filePath ) {
        File sd = Environment.getExternalStorageDirectory();
        // filePath is resolved relative to the external storage directory.
        File path = new File(sd, filePath);
        rawImg.saveFile( path.getPath() );
    }

    public static void debug_outputException(Exception e) {
        if(null != e && APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
            outputStackTraceLog(e.getStackTrace());
        }
    }
    
    public static void debug_outputMessage(String msg) {
        if(msg != null && APLMakeupConfig.sharedInstance().isOutputAssertMsg()){
        }
    }

    public static void forceExecGC() {
        try {
            // runFinalization follows gc so pending finalizers run; any Throwable is printed, and
            // the heap figures are still read in finally.
            System.gc();
            System.runFinalization();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            Long allocatedSize = Debug.getNativeHeapAllocatedSize() ;
            Long heapSize = Debug.getNativeHeapSize();
            Long freeSize = Debug.getNativeHeapFreeSize();
            StringBuilder memInfo = new StringBuilder();
            memInfo.append("AllocatedSize").append(allocatedSize.toString()).append(", ")
                   .append("HeapSize ").append(heapSize.toString()).append(", ")
                   .append("FreeSize ").append(freeSize.toString());
        }
    }
    
    private static void outputStackTraceLog(StackTraceElement[] stackArray) {
        for (StackTraceElement element : stackArray) {
            // Each frame is formatted as its file name, method name and line number.
            String logStr = DataStyleParser.ENStrFormat("%s, Method:%s, line:%d", element.getFileName(), element.getMethodName(), element.getLineNumber());
        }
    }
}
