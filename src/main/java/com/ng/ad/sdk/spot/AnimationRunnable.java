/*
 * Logs the animator's class name, then runs the animator on the owner's container, passing the
 * owner's last and current ad layouts and a duration of 1000 ms.
 */
package com.ng.ad.sdk.spot;

import com.ng.ad.anim.AdAnimator;
import com.ng.ad.utils.TtggLog;

class AnimationRunnable implements Runnable {
   private final AdAnimator animator;
   final SpotAdController owner;

   AnimationRunnable(SpotAdController owner, AdAnimator animator) {
      this.owner = owner;
      this.animator = animator;
   }

   @Override
   public void run() {
      TtggLog.logDebug("AnimationHelper", this.animator.getClass().toString());
      this.animator.animate(this.owner.container, this.owner.lastLayout, this.owner.adLayout, 1000);
   }
}
