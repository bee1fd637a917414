/*
 * Enum singleton that sends listener setup and new or continued searches to one shared
 * SearchRequest. It holds the instance lock around each search call, so requests are built one at
 * a time.
 */
package com.baidu.roocontroller.controller;

public enum SearchController {
  instance;

  SearchRequest searchRequest;

  SearchController() {
    searchRequest = new SearchRequest();
  }

  public void setListener(SearchRequest.DataChangeListener listener) {
    searchRequest.setListener(listener);
  }

  public void newSearch(String key, boolean enableCorrection, int count) {
    synchronized (instance) {
      searchRequest.newSearch(key, enableCorrection, count);
    }
  }

  public void newSearch(String key, int count) {
    synchronized (instance) {
      searchRequest.newSearch(key, count);
    }
  }

  //used for videos pagination
  public void continueSearch(String key, int cursor, int count) {
    synchronized (instance) {
      searchRequest.continueSearch(key, cursor, count);
    }
  }

  /**
   * Same as the other continueSearch with the arguments in a different order, and it reaches the
   * SearchRequest form that appends the key without encoding.
   */
  public void continueSearch(int cursor, int count, String key) {
    synchronized (instance) {
      searchRequest.continueSearch(cursor, count, key);
    }
  }

}
