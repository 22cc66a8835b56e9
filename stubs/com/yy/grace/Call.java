// Stand-in for the grace HTTP library's Call type: a request in flight. Only as far as
// com.yy.base.okhttp.GraceUtil and its callers need it, which is as the first argument of the
// Callback methods.
package com.yy.grace;

public interface Call<T> {
}
