/*
 * Public entry point that bundles a request, the caller's options and a completion listener into
 * KNYHttpServiceParameters. It hands them to KNYHttpService, which runs the exchange
 * asynchronously.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

public class KNYHttpServiceInvoker {

    private final KNYHttpRequest request;
    private final Context context;
    private final Map<String, Object> options;

    public KNYHttpServiceInvoker(String url, Map<String, Object> options)   throws NetworkException {
        this(new KNYHttpRequest(url), options);
    }

    public KNYHttpServiceInvoker(KNYHttpRequest request, Map<String, Object> options) {
        this.request = request;
        // options must be non-null, and its "context" entry must be a Context or null, or the cast
        // throws.
        this.context = (Context)options.get("context");
        this.options = options;
    }

    /**
     * Each call builds fresh parameters, so repeated calls start independent requests that share
     * this request and these options. It returns before any network work begins.
     */
    public void invoke(KNYHttpServiceInvokerCompletionListener completionListener) {

        final KNYHttpServiceParameters serviceParameters = new KNYHttpServiceParameters();
        serviceParameters.setRequest(request);
        serviceParameters.setCompletionListener(completionListener);
        serviceParameters.setOptions(options);

        KNYHttpService.startHttpConnection(context, serviceParameters);
    }
}
