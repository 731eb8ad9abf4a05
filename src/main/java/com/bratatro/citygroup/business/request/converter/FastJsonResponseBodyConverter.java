/*
 * Turns a Retrofit response body into the target type by first reading it as a Result envelope. A
 * non-success code becomes a CodeErrorException, a Result target gets the envelope itself, and
 * other targets are parsed from the envelope's data field. A body that fails to parse as an
 * envelope is parsed whole as the target type instead.
 */
package com.bratatro.citygroup.business.request.converter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.bratatro.citygroup.business.request.Result;
import com.github.carecluse.superutil.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type mType;
    private ParserConfig config;
    private int featureValues;
    private Feature[] features;

    private final static Feature[] EMPTY_SERIALIZER_FEATURES = new Feature[0];

    FastJsonResponseBodyConverter(Type type, ParserConfig config, int featureValues, Feature... features) {
        this.mType = type;
        this.config = config;
        this.featureValues = featureValues;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is read once into a string so it can be parsed more than once, and the finally
        // block closes it on every path.
        String resultJson = value.string();
        Result result = null;
        try {
            result = JSON.parseObject(resultJson, Result.class);

            if (result == null) {
                // A null envelope goes to the fallback parse in the catch below.
                throw new JSONException("");
            }

            if (!result.isSuccess()) {
                throw new CodeErrorException(result);
            }

            if (mType == Result.class) {
                return (T) result;
            }

            String data = JsonUtils.parseObject(resultJson).getString("data");
            if (TextUtils.isEmpty(data)) {
                // An absent or empty data field is reported with code 399 rather than returning
                // null.
                throw new CodeErrorException(Result.FUTILITY_DATA_ERROR);
            }

            try {
                return JSON.parseObject(data, mType, this.config, this.featureValues,
                        features != null ? features : EMPTY_SERIALIZER_FEATURES);
            } catch (JSONException e) {
                throw e;
            }

        } catch (JSONException e) {
            // A body that is an envelope keeps its data's parse error
            if (result != null) throw e;
            // Fall back to parsing the whole response as the target type
            return JSON.parseObject(resultJson, mType, this.config, this.featureValues,
                    features != null ? features : EMPTY_SERIALIZER_FEATURES);
        } finally {
            value.close();
        }
    }
}
