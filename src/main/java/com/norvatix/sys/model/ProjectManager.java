/*
 * Runs project requests through ApiManager and passes the results to registered listeners. Each
 * fetch method subscribes on a new thread and observes on the Android main thread, so listener
 * callbacks and errorTip run on the main thread. Successful list and detail responses go to
 * separate listener lists. Any failure calls every ErrorListener, and that one list is shared by
 * both kinds of registration. The singleton keeps the first Context passed to getInstance.
 */
package com.norvatix.sys.model;

import android.content.Context;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProjectManager {
    private static ProjectManager instance = null;
    private Context mContext;
    /**
     * A separate ApiManager built here rather than the shared one from ApiManager.getInstance; the
     * "0" city code does not affect the URL.
     */
    protected ApiManager apiManager;

    public Project getProject() {
        return mProject;
    }

    public void setProject(Project mProject) {
        this.mProject = mProject;
    }

    /**
     * Held only for callers through getProject and setProject; neither fetch method sets it.
     */
    private Project mProject;

    private ArrayList<IProjectListListener> mProjectListListeners;
    private ArrayList<IProjectListener> mProjectListeners;

    private ArrayList<ErrorListener> mErrorListeners;


    private ProjectManager(Context context) {
        mContext = context;
        apiManager = new ApiManager("0");
        mProjectListListeners = new ArrayList<IProjectListListener>();
        mProjectListeners=new ArrayList<IProjectListener>();
        mErrorListeners =new ArrayList<ErrorListener>();

    }

    public interface IProjectListListener {
        void projectListChanged(ProjectsResponse projectList);
    }

    public interface IProjectListener {
        void projectChanged(NewProjectResponse project);
    }

    /**
     * The context is stored only when the instance is first created; contexts passed on later
     * calls are ignored.
     */
    public static ProjectManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectManager(context);
        }

        return instance;
    }

    /**
     * Returns at once; the response is not stored, only handed to the list listeners, or errorTip
     * is called on failure.
     */
    public void getProjectList(String key, String token, String dev, int page, int count) {
        Observable<ProjectsResponse> projectList = apiManager.getProjectsList(key, token, dev, page, count);
        projectList.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProjectsResponse>() {
            @Override
            public void call(ProjectsResponse projects) {

                projectListChanged(projects);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                errorTip();

            }
        });
    }


    /**
     * Same flow as getProjectList, but the response goes to the project listeners.
     */
    public void getNewProject(String key, String id, String token, String dev) {
        Observable<NewProjectResponse> projectResponseObservable = apiManager.getNewProject(key, id, token, dev);
        projectResponseObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NewProjectResponse>() {
            @Override
            public void call(NewProjectResponse newProjectResponse) {
                projectChanged(newProjectResponse);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                errorTip();

            }
        });
    }


    /**
     * The contains checks skip duplicates, so registering the same pair twice still gives one
     * callback per event.
     */
    public void registerProjectListListener(IProjectListListener listener, ErrorListener errorListener) {
        synchronized (mProjectListListeners) {
            if (!mProjectListListeners.contains(listener))
                mProjectListListeners.add(listener);
        }
        synchronized (mErrorListeners){
            if (!mErrorListeners.contains(errorListener))
                mErrorListeners.add(errorListener);
        }

    }

    public void registerProjectListener(IProjectListener listener, ErrorListener errorListener) {
        synchronized (mProjectListeners) {
            if (!mProjectListeners.contains(listener)) mProjectListeners.add(listener);
        }
        synchronized (mErrorListeners){
            if (!mErrorListeners.contains(errorListener))
                mErrorListeners.add(errorListener);
        }

    }

    /**
     * Removing the error listener here also stops it from hearing about list-request failures,
     * because both kinds of request share one error list.
     */
    public void unregisterProjectListener(IProjectListener listener, ErrorListener errorListener) {
        synchronized (mProjectListeners) {
            if (mProjectListeners.contains(listener)) {
                mProjectListeners.remove(listener);
            }
        }
        synchronized (mErrorListeners){
            if (mErrorListeners.contains(errorListener))
                mErrorListeners.remove(errorListener);
        }

    }

    public void unregisterProjectListListener(IProjectListListener listener, ErrorListener errorListener) {
        synchronized (mProjectListListeners) {
            if (mProjectListListeners.contains(listener)) {
                mProjectListListeners.remove(listener);
            }
        }
        synchronized (mErrorListeners){
            if (mErrorListeners.contains(errorListener))
                mErrorListeners.remove(errorListener);
        }

    }
    /**
     * Every ErrorListener is told, whichever request failed.
     */
    public void errorTip(){
        if (mErrorListeners !=null){
            for (ErrorListener errorListener :mErrorListeners)errorListener.ErrorTips();
        }

    }

    private void projectListChanged(ProjectsResponse projectList) {
        if (mProjectListListeners != null) {
            for (IProjectListListener listener : mProjectListListeners) listener.projectListChanged(projectList);
        }
    }

    private void projectChanged(NewProjectResponse project) {
        if (mProjectListeners != null) {
            for (IProjectListener listener : mProjectListeners) listener.projectChanged(project);
        }
    }


}
