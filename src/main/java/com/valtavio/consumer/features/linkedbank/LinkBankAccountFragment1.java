package com.valtavio.consumer.features.linkedbank;

/**
 * The fragment's link result handler as InviteUserFragmentExternalSyntheticLambda0 refers to it;
 * outer is the fragment it reports to.
 */
public class LinkBankAccountFragment1 {
  public final LinkBankAccountFragment outer;

  public LinkBankAccountFragment1(LinkBankAccountFragment outer) {
    this.outer = outer;
  }
}
