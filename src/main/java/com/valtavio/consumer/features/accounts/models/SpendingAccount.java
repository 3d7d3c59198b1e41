/*
 * Builds an Account copy that takes every field from the given account except the name, which it
 * replaces with the localized spending-account string. App.app must be set by App.onCreate before
 * this runs, since the resource lookup goes through it. The implicit Account() call leaves all
 * fields null or zero until the assignments below fill them.
 */
package com.valtavio.consumer.features.accounts.models;

import com.valtavio.consumer.App;
import com.valtavio.consumer.R;

public class SpendingAccount extends Account {

    public static final int ENTITY_TYPE_ID = 24;

    public SpendingAccount(Account account) {
        guid = account.getGuid();
        name = App.app.getResources().getString(R.string.account_spending);
        managerGuid = account.getManagerGuid();
        managerName = account.getManagerName();
        accountTypeId = account.getAccountTypeId();
        imageFileName = account.getImageFileName();
        targetAmount = account.getTargetAmount();
        balance = account.getBalance();
        createdDt = account.getCreatedDt();
        allocationPercentage = account.getAllocationPercentage();
        totalRaised = account.getTotalRaised();
        contribution = account.getContribution();
        isEditable = account.getIsEditable();
    }
}
