/*
 * Enum singleton that sends listener setup and detail fetches to one shared DetailRequest, holding
 * the instance lock around each fetch call.
 */
package com.baidu.roocontroller.controller;

public enum DetailController {
  instance;

  DetailRequest request;

  DetailController() {
    request = new DetailRequest();
  }

  public void setListener(DetailRequest.DataChangeListener listener) {
    request.setListener(listener);
  }

  public void fetchData(String id) {
    synchronized (instance) {
      request.fetchData(id);
    }
  }

}
