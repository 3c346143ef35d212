/*
 * Checks a remote endpoint for a newer build of the host app, asks the user to update, downloads
 * the APK through the system DownloadManager, and starts the package installer when that download
 * finishes. checkUpdate starts an UpdateChecker task. Its worker thread fetches JSON, and its
 * onPostExecute parses the JSON into an UpdateInfo and calls showUpdateDialog. The dialog's
 * confirm button calls downloadApk, which stores downloadId and apkFile in fields. The receiver
 * from registerDownloadReceiver reads those same fields to match the completion broadcast and
 * install, so it must be registered before the download completes.
 */
package com.dalvilix.cloudconfig.oppo;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalvilix.wd.bean.UpdateInfo;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

    private static final String TAG = "AppUpdate";

    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; it stays 0 until a download is queued, and the
     * completion receiver installs only when a broadcast carries this exact id.
     */
    private long downloadId;
    private File downloadDir;
    /**
     * Set by downloadApk and read later by the completion receiver; it must name the same place as
     * the DownloadManager destination.
     */
    private File apkFile;
    private Context context;
    private String downloadPath = Environment.DIRECTORY_DOWNLOADS + "/PLD_UPDATE";
    /**
     * The endpoint can be overridden through the wd.update.url system property; otherwise the
     * built-in default is used.
     */
    private String updateUrl = System.getProperty("wd.update.url", "https://update.example/index.php/getsdkdata");
    private BroadcastReceiver notificationReceiver;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog(final UpdateInfo info) {
        // The checks below compare against the installed versionCode: a server versionCode of 12
        // against an installed 12 returns without a dialog, while 13 shows it.
        SdkLogger.e(TAG, "showUpdateDialog---beanVersion：" + info.getVersionCode() + "---version:" + AppHelper.getVersionCode(context));
        //状态为0时不弹更新弹窗
        if (info.getState() == 0) {
            return;
        }
        //版本不高于当前版本时不弹更新弹窗
        if (info.getVersionCode() <= AppHelper.getVersionCode(context)) {
            return;
        }
        //弹更新弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so for a forced update, where no negative button is
        // added, the only way to close it is the confirm button, which starts the download.
        builder.setTitle("")
                .setMessage(info.getContent()).setCancelable(false).setPositiveButton(
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread as a click handler; DownloadManager does the
                        // transfer in the background, so this returns at once.
                        Toast.makeText(context,
                                "",
                                Toast.LENGTH_SHORT)
                                .show();

                        /**
                         * 开始下载
                         */
                        downloadApk(info.getAppName(), info.getUpdateUrl());
                    }
                });

        //如果不是强制更新，添加取消按钮
        if (!info.isForceUpdate()) {
            builder.setNegativeButton("",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        //创建弹窗
        AlertDialog dialog = builder.create();

        //显示弹窗
        dialog.show();
    }

    /**
     * 安装App
     */
    private void installApk(File apkFile) {
        SdkLogger.e(TAG, "");
        // The stored context may not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        //版本在7.0以上的处理方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SdkLogger.e(TAG, "installApk---7.0及以上");
            //参数1 上下文，参数2 Provider主机地址和配置文件中保持一致，参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            SdkLogger.e(TAG, "installApk---7.0以下");
            // Below 7.0 the installer accepts a plain file Uri.
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        try {
            // Any failure to start the installer, such as no activity handling the APK type, is
            // caught, so the flow ends with a toast instead of a crash.
            context.startActivity(i);
            SdkLogger.e(TAG, "installApk---启动安装Intent");
        } catch (Exception e) {
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
            SdkLogger.e(TAG, "" + e);
            e.printStackTrace();
        }
    }

    /**
     * 下载APK
     */
    private void downloadApk(String name, String url) {
        // The name keeps its leading slash: for a url ending in /files/app.apk, fileName is
        // "/app.apk", which joins directly onto "PLD_UPDATE" below. A url with no slash makes
        // lastIndexOf return -1 and substring throw.
        String fileName = url.substring(url.lastIndexOf("/"));
        //先判断目录是否存在：
        downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PLD_UPDATE");
        // An existing update folder is deleted entirely, itself included, so files from an earlier
        // download do not remain; only a missing folder is created, and a failed mkdir aborts with
        // a toast.
        if (downloadDir.exists()) {
            deleteDirectory(downloadDir.getAbsolutePath());
        } else {
            //不存在则创建目录
            if (!downloadDir.mkdir()) {
                Toast.makeText(context,
                        "",
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        // Resolves to Downloads/PLD_UPDATE/app.apk in the example above, the same path that
        // "PLD_UPDATE" + fileName gives DownloadManager, so the receiver can hand this File to the
        // installer.
        apkFile = new File(downloadDir, fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PLD_UPDATE" + fileName)
                .setVisibleInDownloadsUi(true);
        // If the download service is unavailable, nothing is queued and downloadId keeps its
        // previous value.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (null != downloadManager) {
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * 删除一个目录（及目录下的所有子目录和文件）
     *
     * @param dir 将要删除的目录路径
     */
    private boolean deleteDirectory(String dir) {
        //如果dir不以分隔符结尾，自动添加一个分隔符
        if (!dir.endsWith(File.separator)) {
            // The trailing separator only changes the string; File drops it, so the checks below
            // see the directory itself.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            SdkLogger.e(TAG, "" + dir + "");
            return false;
        }
        // flag holds the last delete result; the loop stops at the first file or subdirectory that
        // cannot be removed, and then the directory is left in place and false is returned.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i]);
                //如果删除失败，停止删除
                if (!flag) {
                    break;
                }
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                // Recursion is depth first, so each nested directory is emptied before its own
                // delete call.
                flag = deleteDirectory(files[i].getAbsolutePath());
                //如果删除失败，停止删除
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            SdkLogger.e(TAG, "");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            SdkLogger.e(TAG, "Copy_Delete.deleteDirectory: 删除目录" + dir + "");
            return true;
        } else {
            SdkLogger.e(TAG, "" + dir + "");
            return false;
        }
    }

    /**
     * 删除单个文件
     */
    private boolean deleteFile(File file) {
        //如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            // Returns true only when the path exists, is a regular file and the delete succeeds;
            // directories and missing paths give false.
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 注册下载安装广播
     */
    public void registerDownloadReceiver() {

        // A new receiver is created on each call and kept in a field, so
        // unregisterDownloadReceiver removes this same instance.
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                SdkLogger.e(TAG, "mDownloadReceiver---onReceive");
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                /**
                 * 当前下载完成
                 */
                if (TextUtils.equals(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    SdkLogger.e(TAG, "mDownloadReceiver---ACTION_DOWNLOAD_COMPLETE");
                    //获取广播中我们所需要的下载id
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    SdkLogger.e(TAG, "mDownloadReceiver---id:" + id + "---mDownloadId:" + downloadId);
                    // The broadcast fires for every DownloadManager download, so comparing ids
                    // makes sure only the APK queued by downloadApk is installed; a broadcast
                    // without the extra yields -1.
                    if (downloadId == id) {
                        /**
                         * 下载完成后进行安装工作
                         */
                        installApk(apkFile);
                    }

                }
                /**
                 * 下载状态通知被点击
                 */
                else if (TextUtils.equals(action, DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                    // Notification clicks are only logged.
                    SdkLogger.e(TAG, "mDownloadReceiver---ACTION_NOTIFICATION_CLICKED");
                }
            }
        };

        //注册下载安装广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//下载完成
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);//下载状态通知被点击
        // Registered on the stored context; it stays active until unregisterDownloadReceiver is
        // called on this same AppUpdater.
        context.registerReceiver(downloadReceiver, filter);

    }

    /**
     * 取消注册下载安装广播
     */
    public void unregisterDownloadReceiver() {
        // Must follow registerDownloadReceiver, because the platform throws
        // IllegalArgumentException when it unregisters a receiver that was never registered.
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * 检查App版本更新
     */
    public void checkUpdate() {

        String packageName = context.getPackageName();
        String channel = AppHelper.getMetaData(context, "BUGLY_APP_CHANNEL");
        SdkLogger.e(TAG, "checkUpdate---packageName：" + packageName + "---channel:" + channel);
        // Query values are joined without URL encoding; if getMetaData returns null, string
        // concatenation sends the channel as the text null.
        new UpdateChecker(this).execute(updateUrl + "?package_name=" + packageName + "&channel=" + channel);
    }

    /**
     * 向服务器请求更新信息，并检查版本更新
     */
    static class UpdateChecker extends AsyncTask<String, Void, String> {

        /**
         * Holds the updater weakly, so the pending network task does not keep it, and through it
         * the Context, alive.
         */
        private final WeakReference<AppUpdater> instanceRef;

        UpdateChecker(AppUpdater instance) {
            instanceRef = new WeakReference<>(instance);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the raw response goes to onPostExecute on the main
            // thread, where the dialog can be shown.
            SdkLogger.e(TAG, "doInBackground---url:" + params[0]);
            //请求更新接口
            return HttpUtils.get(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty response ends the check with only a log line.
            if (TextUtils.isEmpty(result)) {
                SdkLogger.e(TAG, "onPostExecute---result is Empty");
                return;
            }
            SdkLogger.e(TAG, "onPostExecute---result:" + result);

            try {
                JSONObject response = new JSONObject(result);
                // code and error must both be present even on success, because getInt and
                // getString throw JSONException for a missing key, which the catch below turns
                // into a silent end.
                int code = response.getInt("code");
                String error = response.getString("error");
                if (code != 200) {
                    SdkLogger.e(TAG, "onPostExecute---code:" + code + "---error:" + error);
                    return;
                }

                // isNull is true both for an absent data key and for an explicit JSON null.
                if (response.isNull("data")) {
                    SdkLogger.e(TAG, "onPostExecute---data is null");
                    return;
                }
                JSONObject data = response.getJSONObject("data");

                // Every key read below is required; a missing or mistyped value throws, and no
                // dialog appears.
                UpdateInfo updateBean = new UpdateInfo();
                updateBean.setId(data.getLong(""));
                updateBean.setAppId(data.getLong("app_id"));
                updateBean.setAppName(data.getString("app_name"));
                updateBean.setChannelName(data.getString("channel_name"));
                updateBean.setPackageName(data.getString("package_name"));
                updateBean.setVersionName(data.getString("version_name"));
                updateBean.setVersionCode(data.getInt("version_code"));
                updateBean.setState(data.getInt("state"));
                //更新方式
                if (data.getInt("way_update") == 1) {
                    // A way_update of 1 marks a forced update, which hides the cancel button; any
                    // other value lets the user dismiss the dialog.
                    updateBean.setForceUpdate(true);
                } else {
                    updateBean.setForceUpdate(false);
                }
                updateBean.setContent(data.getString("content"));
                updateBean.setUpdateDate(data.getString("update_date"));
                updateBean.setUpdateUrl(data.getString("url_update"));
                SdkLogger.e(TAG, "onPostExecute---updateBean：" + updateBean.toString());
                instanceRef.get().showUpdateDialog(updateBean);

            } catch (JSONException e) {
                e.printStackTrace();
                SdkLogger.e(TAG, "onPostExecute---JSONException：" + e);
            }

        }
    }

}
