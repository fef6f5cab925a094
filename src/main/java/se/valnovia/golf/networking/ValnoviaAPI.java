/*
 * Sends the app's customer, device and course requests to the golf server and turns each reply
 * into a listener call. Each public method builds its URL from the endpoint plus a path and
 * enqueues one call on the shared OkHttp client. The callbacks hand the response to read, which
 * checks the status, parses the JSON with Gson and closes the response. Transport, status and
 * parse failures all arrive as IOException and go to the listener's failure path, except in
 * updateDevice, which only logs them. All callers share one client and one Gson through the single
 * instance from getInstance.
 */
package se.valnovia.golf.networking;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import se.valnovia.golf.interfaces.GolfCoursesResponseListener;
import se.valnovia.golf.interfaces.ValidateCustomerListener;
import se.valnovia.golf.interfaces.ValidateDeviceListener;
import se.valnovia.golf.models.CustomerResponse;
import se.valnovia.golf.models.DeviceResponse;
import se.valnovia.golf.models.ValnoviaGolfCoursesResponse;
import se.valnovia.golf.utils.ChannelTypes;
import se.valnovia.golf.utils.Constants;
import se.valnovia.golf.utils.Ipv4Dns;
import se.valnovia.golf.utils.Logger;

/**
 * Client of the golf server at Constants.API_ENDPOINT. Every request runs on OkHttp's threads, so
 * the listeners are called off the main thread.
 */
public class ValnoviaAPI {

    /**
     * Created eagerly when the class loads. getInstance hands out only this object, so every
     * request shares the one client below with its connection pool and threads.
     */
    private static final ValnoviaAPI INSTANCE = new ValnoviaAPI();

    /**
     * Pinned to HTTP/1.1 and resolved through Ipv4Dns. Every call in this class goes through this
     * client.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .protocols(Arrays.asList(Protocol.HTTP_1_1))
            .dns(new Ipv4Dns())
            .build();
    private final Gson gson = new Gson();

    public static ValnoviaAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Appends path to the endpoint text as it stands. The joined text must form a valid URL:
     * otherwise HttpUrl.parse returns null and newBuilder throws a NullPointerException on the
     * caller's thread.
     */
    private HttpUrl.Builder url(String path) {
        return HttpUrl.parse(Constants.API_ENDPOINT + path).newBuilder();
    }

    /**
     * A reply without a customer is a rejection, reported as onFailure(null); a transport error or
     * an unreadable reply as onFailure(e).
     */
    public void validateCustomer(String customerNo, String postCode, String operator, final ValidateCustomerListener listener) {
        // The customer number and post code go out as key1 and key2, and the builder
        // percent-encodes each value.
        HttpUrl url = url("customer")
                .addQueryParameter("key1", customerNo)
                .addQueryParameter("key2", postCode)
                .addQueryParameter("operator", operator)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport error reaches the listener with its exception. A rejection below
                // reaches it with null, so the listener can tell the two apart.
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                CustomerResponse customerResponse;
                try {
                    customerResponse = read(response, CustomerResponse.class);
                } catch (IOException e) {
                    listener.onFailure(e);
                    return;
                }
                // A well-formed reply without a customer, such as an empty object, counts as
                // rejected credentials. read already turns a null parse result into an
                // IOException, so the first test is only a guard.
                if (customerResponse == null || customerResponse.getCustomer() == null) {
                    listener.onFailure(null);
                } else {
                    listener.onResponse(customerResponse);
                }
            }
        });
    }

    /**
     * Asks whether the customer's login is tied to this device. Unlike validateCustomer, every
     * failure (transport, status or parsing) reaches the listener as onFailure() without its
     * cause, and any parsed reply is passed on unchecked.
     */
    public void validateDevice(String deviceId, String customerNumber, final ValidateDeviceListener listener) {
        HttpUrl url = url(ChannelTypes.TYPE_LOGIN_DEVICES)
                .addQueryParameter("device_id", deviceId)
                .addQueryParameter("customer_no", customerNumber)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                DeviceResponse deviceResponse;
                try {
                    deviceResponse = read(response, DeviceResponse.class);
                } catch (IOException e) {
                    listener.onFailure();
                    return;
                }
                listener.onResponse(deviceResponse);
            }
        });
    }

    /**
     * Moves the customer's registration to this device; nobody waits for the answer.
     */
    public void updateDevice(String deviceId, String customerNumber) {
        // Sent as a form-encoded POST to the devices path followed by /update.
        FormBody body = new FormBody.Builder()
                .add("device_id", deviceId)
                .add("customer_no", customerNumber)
                .build();
        client.newCall(new Request.Builder().url(url(ChannelTypes.TYPE_LOGIN_DEVICES + "/update").build()).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is only logged, so no caller learns that the update did not happen.
                Logger.getInstance().error("ValnoviaAPI", "updateDevice: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, but the response must still be closed to release its
                // connection.
                response.close();
            }
        });
    }

    /**
     * Fetches one region's courses. A reply whose list is missing is not an error here, because
     * ValnoviaGolfCoursesResponse.getCourses turns a missing list into an empty one.
     */
    public void retrieveCourses(String region, final GolfCoursesResponseListener listener) {
        HttpUrl url = url(Constants.GOLF_COURSES)
                .addQueryParameter("type", ChannelTypes.TYPE_GOLF_COURSES)
                .addQueryParameter("region", region)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ValnoviaGolfCoursesResponse coursesResponse;
                try {
                    coursesResponse = read(response, ValnoviaGolfCoursesResponse.class);
                } catch (IOException e) {
                    listener.onError(e);
                    return;
                }
                listener.onSuccess(coursesResponse);
            }
        });
    }

    /**
     * Shared by the three reading callbacks. A non-2xx status, a body Gson cannot parse, or a body
     * that parses to null (as an empty body does) each becomes an IOException, so callers have a
     * single failure path. For example, a 500 reply throws IOException "HTTP 500" before the body
     * is read.
     */
    private <T> T read(Response response, Class<T> type) throws IOException {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            T result = gson.fromJson(response.body().string(), type);
            if (result == null) {
                throw new IOException("empty reply");
            }
            return result;
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            // Runs on every path, success included, so the callers never close the response
            // themselves.
            response.close();
        }
    }
}
