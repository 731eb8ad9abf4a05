/*
 * Serializes an outgoing Retrofit request value into a JSON body with fastjson, applying the
 * optional serialize config and features given at construction.
 */
package com.bratatro.citygroup.business.request.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    /**
     * Every body is labelled as UTF-8 JSON.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    FastJsonRequestBodyConverter(SerializeConfig config, SerializerFeature... features) {
        this.serializeConfig = config;
        this.serializerFeatures = features;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] content;
        // Each of the four combinations of a null or present config and feature array picks the
        // matching toJSONBytes overload. A constructor call with no features passes an empty
        // array, not null, so the feature branch runs.
        if (serializeConfig == null) {
            if (serializerFeatures == null) {
                content = JSON.toJSONBytes(value);
            } else {
                content = JSON.toJSONBytes(value, serializerFeatures);
            }
        } else {
            if (serializerFeatures == null) {
                content = JSON.toJSONBytes(value, serializeConfig);
            } else {
                content = JSON.toJSONBytes(value, serializeConfig, serializerFeatures);
            }
        }
        return RequestBody.create(MEDIA_TYPE, content);
    }
}
