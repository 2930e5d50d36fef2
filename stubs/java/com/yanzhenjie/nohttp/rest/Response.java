// Stand-in for NoHttp's Response (NoHttp is not served): the result of one request.
package com.yanzhenjie.nohttp.rest;

public interface Response<T> {
    T get();
}
