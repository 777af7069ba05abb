package com.elrolin.linkeyeviewer.network;

public interface LKRestHandler<E1> {
  void onSuccess(E1 e1);
  void onFailure(String message);
}
