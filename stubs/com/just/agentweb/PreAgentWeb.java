// Stand-in for AgentWeb 4's PreAgentWeb: the built AgentWeb before a page is opened. The field
// name mAgentWeb matters: base/BaseWebActivity.kt reads it by reflection.
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb mAgentWeb;

    PreAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    /**
     * This does nothing here, since createAgentWeb already did the setup; AgentWeb's ready() runs
     * that setup, and go() calls it first when it was skipped.
     */
    public PreAgentWeb ready() {
        return this;
    }

    /** Opens the url (nothing when it is null or empty) and gives the AgentWeb. */
    public AgentWeb go(String url) {
        if (url != null && !url.isEmpty()) mAgentWeb.getUrlLoader().loadUrl(url);
        return mAgentWeb;
    }
}
