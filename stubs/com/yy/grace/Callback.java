// Stand-in for the grace HTTP library's Callback type: how a request answers, only as far as
// com.yy.base.okhttp.GraceUtil and its callers need it.
package com.yy.grace;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
