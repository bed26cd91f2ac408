/*
 * Lets a child fragment be told of a context change through a ContextPipelineObject.
 */
package com.cytetor.coworks.util.listeners;

import com.cytetor.coworks.data.models.ContextPipelineObject;

public interface OnContextSwitchedChildFragmentListener {
    void notifyFragmentOfContextChange(ContextPipelineObject contextPipelineObject);
}
