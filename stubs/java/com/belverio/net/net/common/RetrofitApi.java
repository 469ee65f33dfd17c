package com.belverio.net.net.common;

import com.belverio.net.net.exception.ServerResponseException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Stand-in for the maker's network library (com.belverio.net): builds a Retrofit service (RxJava 2
 * Observables) whose answers {"code":..,"msg":..,"data":..} are unwrapped: code 0 gives data as
 * the declared type, any other code fails with ServerResponseException(code, msg).
 */
public class RetrofitApi {

    public static <T> T getApiService(Class<T> service, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new EnvelopeConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    private static class EnvelopeConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody body) throws IOException {
                    JsonObject answer = JsonParser.parseString(body.string()).getAsJsonObject();
                    int code = answer.has("code") ? answer.get("code").getAsInt() : 0;
                    String msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
                    if (code != 0) {
                        throw new ServerResponseException(code, msg);
                    }
                    JsonElement data = answer.get("data");
                    if (type == String.class) {
                        // An Observable carries no null: no data is "".
                        return data == null || data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                    }
                    return gson.fromJson(data == null || data.isJsonNull() ? new JsonObject() : data, type);
                }
            };
        }
    }
}
