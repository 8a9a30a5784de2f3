package com.elrorio.inet.channel.writer;

class RunnableTask implements Runnable {

  final DefaultMessageRouter owner;

  RunnableTask(DefaultMessageRouter owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    DefaultMessageRouter.runLoop(owner);
  }
}
