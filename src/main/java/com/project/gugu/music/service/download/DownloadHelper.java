/*
 * Wraps the Aria download engine as a process-wide singleton that starts, cancels and looks up
 * download tasks and reacts to their lifecycle callbacks. getInstance(Context) or init must run
 * once before the parameterless getInstance or any method that hands the static instance to Aria.
 * download builds the target path, can clear earlier tasks for the same videoId on an IO thread,
 * then on the main thread writes a waiting row through MyMusicRepository and creates the Aria
 * task. The package-private onPre and task* methods are called by the registered listener proxy;
 * they update the repository, remove Aria records and post DownloadTaskEvent to EventBus. Tasks
 * are tied to songs through the entity's extended string field, which download sets to the
 * videoId.
 */
package com.project.gugu.music.service.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.manager.OldStorageManager;
import com.project.gugu.music.mvvm.data.manager.ScopedStorageManager;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.FilenameUtils;
import com.project.gugu.music.utils.YYConstants;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//ScopedStorage just Downloads;
public class DownloadHelper {
    private final static String TAG = DownloadHelper.class.getSimpleName();
    public final static boolean DEBUG = App.DEBUG;
    /**
     * State codes handed to callers; DOWNLOAD_CANCEL and UN_DOWNLOADED share the value 0, so a
     * stored 0 alone does not tell them apart.
     */
    public static final int DOWNLOAD_CANCEL = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int DELETE   = 3;
    public static final int UN_DOWNLOADED = 0;

    /**
     * Set once by getInstance(Context); every Aria call here that passes instance needs it to be
     * non-null by then.
     */
    private static DownloadHelper instance;
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()+
            File.separator + "com.yy.musicfm.tw";
    private static final String DOWNLOAD_PATH = ROOT_PATH + File.separator + "Download";
    /**
     * Holds the application context, so the long-lived singleton does not keep an Activity alive.
     */
    private Context mContext;
    private boolean needMigration = false;

    /**
     * Same as getInstance(Context): returns the shared instance, creating it on the first call.
     */
    public static DownloadHelper init(Context context) {
        return getInstance(context);
    }

    /**
     * Registering with Aria is what lets the listener proxy deliver task callbacks to the onPre
     * and task* methods of this object.
     */
    public DownloadHelper(Context context) {
        Aria.download(this).register();
        mContext = context.getApplicationContext();
    }

    /**
     * Creation is synchronized on the class so concurrent first calls build a single instance; the
     * context passed on later calls is ignored.
     */
    public static DownloadHelper getInstance(Context context) {
        synchronized (DownloadHelper.class) {
            if (instance == null) {
                instance = new DownloadHelper(context);
            }
        }
        return instance;
    }
    /**
     * Unlike the overload above, this never creates the instance and throws IllegalStateException
     * until getInstance(Context) has run.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadHelper is not initialised - invoke at "
                    + "least once with parameterised getInstance");
        }
        return instance;
    }

    /**
     * On Android 10 and later with scoped storage in force the folder comes from
     * ScopedStorageManager; on older releases, or while legacy external storage is still granted,
     * OldStorageManager supplies it. taskComplete applies the same test to choose between copying
     * into Downloads and a media scan.
     */
    public String getDownloadPath() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            return ScopedStorageManager.getDownloadStorageDir(mContext).getPath();
        }else {
            return OldStorageManager.getDownloadStorageDir().getPath();
        }
    }


    /**
     * The target path is <download dir>/<sanitized title>.<format>, and infoModel's local URL is
     * set to it first. If building the name throws, the error goes to Crashlytics and the builder
     * keeps only what was appended so far, which the task is still created with.
     */
    public void download(DownloadInfoModel infoModel,boolean overwrite) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDownloadPath());
        builder.append("/");
        try {
            String title = infoModel.getTitle();
             String newName = FilenameUtils.createFilename(title);
             // Names longer than 244 bytes in the default charset are cut by
             // CommonUtil.subStringCN with 244 as the limit; for example a 90-character CJK title
             // is 270 bytes in UTF-8 and gets shortened, while a 200-character ASCII title (200
             // bytes) is kept.
             if(newName.getBytes().length > 244) {
                 newName = CommonUtil.subStringCN(newName,244);
             }
            String format = infoModel.getFormat();
            builder.append(newName);
            builder.append(".");
            builder.append(format);
             infoModel.setLocalUrl(builder.toString());
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // One container per call holds the repository write, so that subscription can dispose
        // itself from its own callbacks.
        CompositeDisposable disposable = new CompositeDisposable();
        Completable.fromAction(()->{
            // When this list is null, or overwrite is false, the cleanup step does nothing and the
            // task is created straight away.
            List<DownloadEntity> allTasks = Aria.download (instance).getTaskList();
            // With overwrite, every task whose videoId matches has its file deleted. Unless music
            // type is 3, the task is also cancelled.
            if(overwrite && allTasks != null) {
                for(DownloadEntity entity : allTasks) {
                    String videoId = entity.getStr();
                    if(videoId != null && videoId.equals(infoModel.getVideoId())) {
                        if (infoModel.getMusicType() != YYConstants.MUSIC_TYPE_FREEAUDIO) {
                            Aria.download(instance).load(entity.getId()).ignoreCheckPermissions().cancel();
                        }
                        //檔案
                        File file = new File(entity.getFilePath());
                        if (file.exists()) file.delete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(()->{
            // Runs only after the cleanup above has completed, on the main thread. The database
            // row is written here and the new task created in the same step, so the cancel
            // callback of a covered task (also on the main thread) either comes first or sees the
            // new task unfinished and keeps the row. Either callback disposes the container, so
            // nothing is held once the write ends.
            disposable.add(MyMusicRepository.getInstance().upsertDownloadStream(infoModel,0L,IEntity.STATE_WAIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> {
                    if(DEBUG) Log.d(TAG,"insert entity:"+ids);
                    disposable.dispose();
                },e->{
                    e.printStackTrace();
                    disposable.dispose();
            }));
            // The stream URL is the source, the path built above the target, and the videoId the
            // extended field that every videoId lookup in this class reads back with getStr.
            Aria.download(instance)
                .load(infoModel.getStreamUrl()) //读取下载地址
                .setFilePath(builder.toString())
                .setExtendField(infoModel.getVideoId())
                .ignoreCheckPermissions() // its check wants the old storage permissions, never granted on API 33+
                .create();
        });
    }



    /**
     * 删除与videoId对应的已完成任务
     */
    public void delete(String videoId) {
        // On an IO thread with no result handling, finds the first completed task whose extended
        // field equals videoId and cancels it through Aria; later matches are left alone.
        Completable.fromRunnable(()-> {
            List<DownloadEntity> allCompleteTasks = Aria.download(App.getApp()).getAllCompleteTask();
            if(allCompleteTasks != null) {
                for (DownloadEntity entity : allCompleteTasks) {
                    String taskVideoId = entity.getStr();
                    if (taskVideoId != null && taskVideoId.equals(videoId)) {
                        Aria.download(instance).load(entity.getId()).ignoreCheckPermissions().cancel();
                        break;
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
          .subscribe();
    }

    /**
     * Looks up the first Aria entity for url and passes isCompleted on to Aria's cancel for it.
     */
    public void delete(String url,boolean isCompleted) {
        DownloadEntity entity = Aria.download (instance).getFirstDownloadEntity(url);
        // A missing or mismatched entity is logged; cancel below needs a found entity's id.
        if(entity == null || !url.equals(entity.getKey())) {
            Log.e(TAG,"delete error");
        }
        if (entity != null) Aria.download(instance).load(entity.getId()).ignoreCheckPermissions().cancel(isCompleted);
    }

    /**
     * Counts unfinished Aria tasks; a null list counts as 0.
     */
    public int getDownloadingNumber(){
        List<DownloadEntity> allNotCompleteTasks = Aria.download(App.getApp()).getAllNotCompleteTask();
        return (allNotCompleteTasks == null ? 0: allNotCompleteTasks.size());
    }

    public List<DownloadEntity> getTaskList() {
        return Aria.download(instance).getTaskList();
    }

    /**
     * Returns Aria's state for the first entity with this URL, or -1 when url is null or empty or
     * no entity is found.
     */
    public int getDownloadState(String url) {
        if(TextUtils.isEmpty(url)) {
            return -1;
        }
      DownloadEntity entity = Aria.download (instance).getFirstDownloadEntity(url);
      if(entity != null) {
        return entity.getState();
      }
        return -1;
    }

    /**
     * Linear scan returning the first completed task whose extended field equals videoId, or null;
     * equals is called on the stored value, so a task without a videoId never matches.
     */
    public DownloadEntity getCompleteTask(String videoId) {
        List<DownloadEntity> allCompleteTasks = Aria.download(App.getApp()).getAllCompleteTask();
        if(allCompleteTasks != null) {
            for (DownloadEntity entity : allCompleteTasks) {
                String taskVideoId = entity.getStr();
                if (taskVideoId != null && taskVideoId.equals(videoId)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Same scan over unfinished tasks; taskCancel uses it to tell whether a task for the video is
     * still pending.
     */
    public DownloadEntity getNotCompleteTask(String videoId) {
        List<DownloadEntity> allNotCompleteTasks = Aria.download(App.getApp()).getAllNotCompleteTask();
        if(allNotCompleteTasks != null) {
            for (DownloadEntity entity : allNotCompleteTasks) {
                String taskVideoId = entity.getStr();
                if (taskVideoId != null && taskVideoId.equals(videoId)) {
                    return entity;
                }
            }
        }
        return null;
    }
    /**
     * Posts STATE_PRE for every task; the event carries no task details.
     */
    void onPre(DownloadTask task) {
        if(DEBUG) {
            Log.d(TAG,"onPre: "+task.getTaskName() +", "+task.getFileSize());
        }
        EventBus.getDefault().post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_PRE));
    }

    void taskStart(DownloadTask task) {
        if (DEBUG) {
            Log.d(TAG, task.getTaskName() + ", " + task.getState());
        }

    }

    /**
     * The running, resume and stop callbacks are received but take no action.
     */
    void taskRunning(DownloadTask task) {
    }

    void taskResume(DownloadTask task) {
    }

    void taskStop(DownloadTask task) {
    }

    /**
     * The database row for the video is removed only when no unfinished task for its videoId
     * remains, so a new task created by download for the same video keeps its row. STATE_CANCEL is
     * posted on the main thread once the removal succeeds.
     */
    void taskCancel(DownloadTask task) {
        String videoId = task.getDownloadEntity().getStr();
        DownloadEntity entity = getNotCompleteTask(videoId);
        if (entity != null) {
            //正下载中无法删除下载信息记录
            if(DEBUG) Log.e(TAG,"该视频正下载中无法删除下载信息记录: "+ task.getTaskName());
            return;
        }
        //需要同时移除下载实体信息
        //根据videoId;
        CompositeDisposable disposable = new CompositeDisposable();

        // Errors are sent to Crashlytics by doOnError before the error consumer prints them.
        disposable.add(MyMusicRepository.getInstance().removeDownloadStream(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                .subscribe(() -> {
                  if(DEBUG) Log.d(TAG,"取消下载任务成功并移除下载实体信息");
                  EventBus.getDefault().post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_CANCEL));
                  disposable.dispose();
                }, e-> {
                    e.printStackTrace();
        }));
    }

    /**
     * A null task is ignored; otherwise the Aria record is removed and STATE_FAIL posted, while
     * the database row is left as it is.
     */
    void taskFail(DownloadTask task) {
        if (task == null) {
            return;
        }
        if(DEBUG) {
            Log.e(TAG, "taskFail: " + task.getTaskName() + ", " + task.getState());
        }
        Aria.download(this).load(task.getEntity().getId()).removeRecord();
        EventBus.getDefault().post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_FAIL));
    }

    /**
     * Order: the Aria record is removed, the finished file is made visible outside the app, then
     * the database row gets the final size and state, and STATE_COMPLETE is posted only after that
     * write succeeds.
     */
    void taskComplete(DownloadTask task) {
        String videoId = task.getDownloadEntity().getStr();
        Aria.download(this).load(task.getEntity().getId()).removeRecord();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            // With scoped storage the file is copied into the shared Downloads collection; the
            // long file size is narrowed to int for this call.
            ScopedStorageManager.Companion
                    .copyFileToDownloads(mContext,
                            new File(task.getFilePath()),
                             (int) task.getFileSize(),
                            "artist");
        }else {
            // Otherwise a media scan of the downloaded file's path is requested.
            CommonUtil.scanFile(mContext,task.getFilePath(),null);
        }

        //下载完成，更新database状态;
        CompositeDisposable disposable = new CompositeDisposable();
        disposable.add(MyMusicRepository.getInstance()
                .downloadTaskComplete(videoId,task.getFileSize(),task.getState())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id-> {
                    Log.d(TAG,"ignored :"+id);
                    disposable.dispose();
                    EventBus.getDefault().post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_COMPLETE));
                },e-> {
                    e.printStackTrace();
                    disposable.dispose();
                }));

    }

}
