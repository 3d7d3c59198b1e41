/*
 * Defines integer codes for the legal links, numbered 1 through 17 with no gaps, and a LinkType
 * annotation that lets lint check that an annotated int holds only one of these codes. Some link
 * kinds have extra codes with a BCBSSC or ZING suffix. Because retention is SOURCE, the annotation
 * does not exist at runtime, and nothing checks the values once the code is compiled.
 */
package com.valtavio.consumer.features.more.models;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LegalOptions
{
    public static final int VERSION = 1;
    public static final int PRIVACY_POLICY = 2;
    public static final int PRIVACY_POLICY_BCBSSC = 3;
    public static final int PRIVACY_POLICY_ZING = 4;
    public static final int TERMS_OF_SERVICE = 5;
    public static final int TERMS_OF_SERVICE_BCBSSC = 6;
    public static final int TERMS_OF_SERVICE_ZING = 7;
    public static final int PREPAID_PRIVACY_NOTICE = 8;
    public static final int PREPAID_PRIVACY_NOTICE_BCBSSC = 9;
    public static final int PREPAID_PRIVACY_NOTICE_ZING = 10;
    public static final int CARDHOLDER_AGREEMENT = 11;
    public static final int CARDHOLDER_AGREEMENT_BCBSSC = 12;
    public static final int ACCOUNT_HOLDER_AGREEMENT = 13;
    public static final int ACCOUNT_HOLDER_AGREEMENT_ZING = 14;
    public static final int FEES = 15;
    public static final int INCENTIVES_TERMS_OF_SERVICE = 16;
    public static final int LEGAL_DISCLOSURES = 17;

    /**
     * A new constant has to be listed here as well, or lint will flag it wherever a LinkType value
     * is expected.
     */
    @IntDef({VERSION, PRIVACY_POLICY, PRIVACY_POLICY_BCBSSC, PRIVACY_POLICY_ZING,
             TERMS_OF_SERVICE, TERMS_OF_SERVICE_BCBSSC, TERMS_OF_SERVICE_ZING,
             PREPAID_PRIVACY_NOTICE, PREPAID_PRIVACY_NOTICE_BCBSSC, PREPAID_PRIVACY_NOTICE_ZING,
             CARDHOLDER_AGREEMENT, CARDHOLDER_AGREEMENT_BCBSSC,
             ACCOUNT_HOLDER_AGREEMENT, ACCOUNT_HOLDER_AGREEMENT_ZING,
             FEES, INCENTIVES_TERMS_OF_SERVICE, LEGAL_DISCLOSURES
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LinkType
    {
    }
}
