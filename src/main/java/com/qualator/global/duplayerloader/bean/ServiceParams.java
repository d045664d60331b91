/*
 * Serializable carrier for a task id together with the URL and local path of its download.
 */
package com.qualator.global.duplayerloader.bean;

import java.io.Serializable;

public class ServiceParams implements Serializable {
  private static final long serialVersionUID = 1L;
  private String taskId;
  private String url;
  private String path;

  /**
   * With this constructor, url and path stay null until their setters are called.
   */
  public ServiceParams(String taskId) {
    this.taskId = taskId;
  }

  public ServiceParams(String taskId, String url, String path) {
    this.taskId = taskId;
    this.url = url;
    this.path = path;
  }

  public String getTaskId() {
    return this.taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
