/*
 * Callback pair that every LKRest request reports to, with its result or a failure message.
 */
package com.elrolin.linkeyeviewer.network;

public interface LKRestHandler<T> {
  void onSuccess(T result);
  void onFailure(String message);
}
