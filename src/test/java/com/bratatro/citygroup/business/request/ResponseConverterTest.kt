package com.bratatro.citygroup.business.request

import com.bratatro.citygroup.business.data.model.CheckUpdate
import com.bratatro.citygroup.business.request.converter.CodeErrorException
import com.bratatro.citygroup.business.request.converter.FastJsonConverterFactory
import com.alibaba.fastjson.JSONException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

@RunWith(RobolectricTestRunner::class)
class ResponseConverterTest {

    private val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()

    private fun convert(json: String, type: Type): Any? =
        FastJsonConverterFactory.create().responseBodyConverter(type, arrayOf(), retrofit)!!
            .convert(ResponseBody.create(MediaType.parse("application/json"), json))

    private fun codeError(json: String): CodeErrorException {
        try {
            convert(json, CheckUpdate::class.java)
        } catch (e: CodeErrorException) {
            return e
        }
        throw AssertionError("no CodeErrorException")
    }

    @Test
    fun successUnwrapsDataAsTheAskedTypeOrAsText() {
        val json = """{"resultCode":200,"resultMessage":"ok","systemTime":1,"data":{"appVersion":"2.0","appLevel":1}}"""
        val update = convert(json, CheckUpdate::class.java) as CheckUpdate
        assertEquals("2.0", update.appVersion)
        assertEquals(1, update.appLevel)
        // the update check reads the data as plain text and parses it itself
        val text = convert(json, String::class.java) as String
        assertEquals("2.0", com.alibaba.fastjson.JSON.parseObject(text).getString("appVersion"))
    }

    @Test
    fun errorCodeBecomesCodeErrorWithTheServersMessageAndEmptyDataBecomes399() {
        val error = codeError("""{"resultCode":500,"resultMessage":"余额不足","data":null}""")
        assertEquals(500, error.resultCode)
        assertEquals("余额不足", error.message)
        assertEquals(Result.FUTILITY_DATA_ERROR, codeError("""{"resultCode":200,"resultMessage":"ok"}""").resultCode)
        assertEquals(Result.FUTILITY_DATA_ERROR, codeError("""{"resultCode":200,"data":""}""").resultCode)
    }

    @Test
    fun resultTypeGetsTheEnvelopeAndABodyThatIsNoEnvelopeIsParsedWhole() {
        val result = convert("""{"resultCode":200,"resultMessage":"ok"}""", Result::class.java) as Result
        assertEquals("ok", result.resultMessage)
        val list = convert("""["a","b"]""", (object : com.alibaba.fastjson.TypeReference<List<String>>() {}).type)
        assertEquals(listOf("a", "b"), list)
    }

    @Test
    fun retrofitExceptionMapsEachFailureToItsCode() {
        val server = RetrofitException.retrofitException(CodeErrorException(Result().apply {
            resultCode = 400; resultMessage = "登录已过期"
        }))
        assertEquals(400, server.code)
        assertEquals("登录已过期", server.message)
        val http = HttpException(Response.error<Any>(502, ResponseBody.create(null, "")))
        assertEquals(RetrofitException.HTTP_ERROR, RetrofitException.retrofitException(http).code)
        assertEquals(RetrofitException.PARSE_ERROR, RetrofitException.retrofitException(JSONException("x")).code)
        assertEquals(RetrofitException.SSL_ERROR, RetrofitException.retrofitException(SSLHandshakeException("x")).code)
        assertEquals(RetrofitException.NETWORK_ERROR, RetrofitException.retrofitException(SocketTimeoutException()).code)
        val other = RetrofitException.retrofitException(IllegalStateException("坏了"))
        assertEquals(RetrofitException.UNKNOWN, other.code)
        assertEquals("坏了", other.message)
    }

    @Test
    fun isSuccessTakes200AndTheExtraCodesOnly() {
        val result = Result().apply { resultCode = 201 }
        assertFalse(result.isSuccess())
        assertTrue(result.isSuccess(300, 201))
        assertTrue(Result().apply { resultCode = 200 }.isSuccess(201))
    }
}
