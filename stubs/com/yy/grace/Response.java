// Stand-in for the grace HTTP library's Response type: a successful answer carrying its body,
// only as far as com.yy.base.okhttp.GraceUtil and its callers need it.
package com.yy.grace;

public class Response<T> {

    private final T mBody;

    public Response(T body) {
        mBody = body;
    }

    public T body() {
        return mBody;
    }
}
