/*
 * Plugs fastjson into Retrofit. Every response type gets a FastJsonResponseBodyConverter built
 * from the global parser config and default parser features, and every request type gets a
 * FastJsonRequestBodyConverter.
 */
package com.bratatro.citygroup.business.request.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converters over fastjson: request bodies as JSON, responses unwrapped from the server's
 * envelope.
 */
public final class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private FastJsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returns a converter for every type and never returns null. Retrofit uses the first
        // factory that accepts a type, so converter factories added after this one are never asked
        // for bodies.
        return new FastJsonResponseBodyConverter<>(type, ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestBodyConverter<>(null);
    }
}
