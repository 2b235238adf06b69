/*
 * Wraps a Retrofit REST adapter for two project endpoints and exposes each call as an RxJava
 * Observable. The constructor builds a Gson converter that also writes null fields, resolves the
 * base URL, and creates the private service interface from it. The public methods put off the
 * blocking service call until someone subscribes, then pass its result or exception to the
 * subscriber. getInstance keeps one shared instance, so the city code given on later calls has no
 * effect.
 */
package com.norvatix.sys.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;
import rx.Subscriber;

/**
 * Api管理类
 */
public class ApiManager {
    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static ApiManager instance;
    private static final String API_URL = "http://api.example//api";
    /**
     * Stays null if building the adapter throws, because the constructor only prints the
     * exception; each Observable then reports the resulting exception through onError.
     */
    private ApiManagerService apiManagerService;
    private Gson gson = null;

    public ApiManager(String cityCode) {
        GsonBuilder gb = new GsonBuilder();
        gb.serializeNulls();
        gson = gb.create();
        // The city code only feeds the assertion in getAPIBaseURL and does not pick the endpoint.
        String baseURL = getAPIBaseURL(cityCode);

        try {

            // FULL logging records the headers and bodies of every request and response, and the
            // interceptor adds nothing to outgoing requests.
            RestAdapter restAdapter = new RestAdapter.Builder().setConverter(new GsonConverter(gson)).setEndpoint(baseURL).setLogLevel(RestAdapter.LogLevel.FULL).setRequestInterceptor(
                    new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                        }
                    }).build();
            apiManagerService = restAdapter.create(ApiManagerService.class);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 获取api实例
     */
    public static ApiManager getInstance(String cityCode) {
        if (instance == null) {
            instance = new ApiManager(cityCode);
        }
        return instance;
    }

    private String getAPIBaseURL(String cityCode) {
        String url;
        assert cityCode != null;

        // The setting norvatix.api.url points the app at another server, e.g. the local one in stubs/.
        url = System.getProperty("norvatix.api.url", API_URL);

        return url;

    }

    /**
     * Retrofit generates the implementation from these annotations; each method blocks the calling
     * thread and sends every argument as a query parameter.
     */
    private interface ApiManagerService {
        @GET("/get_project_features")
        public NewProjectResponse get_project_features(@Query("key") String key, @Query("id") String id, @Query("token") String token, @Query("dev") String dev);

        @GET("/get_projects")
        public ProjectsResponse get_projects(@Query("key") String key, @Query("token") String token, @Query("dev") String dev, @Query("page") int page, @Query("count") int count);


    }

    /**
     * Nothing is sent until subscription, and each subscription issues a new request on the
     * subscribing thread; any exception goes to onError instead of being thrown.
     */
    public Observable<NewProjectResponse> getNewProject(final String key, final String id, final String token, final String dev) {
        return Observable.create(new Observable.OnSubscribe<NewProjectResponse>() {
            @Override
            public void call(Subscriber<? super NewProjectResponse> subscriber) {
                try {
                    subscriber.onNext(apiManagerService.get_project_features(key, id, token, dev));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * access_token is sent as the "token" query parameter, and page and count are sent as
     * integers.
     */
    public Observable<ProjectsResponse> getProjectsList(final String key, final String access_token, final String dev, final int page, final int count) {
        return Observable.create(new Observable.OnSubscribe<ProjectsResponse>() {
            @Override
            public void call(Subscriber<? super ProjectsResponse> subscriber) {
                try {
                    subscriber.onNext(apiManagerService.get_projects(key, access_token, dev, page, count));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }


}
