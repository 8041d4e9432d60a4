package com.jalnetro.jalnetro.beans.response;

/** Answer of the account-deletion requests. */
public class RequestAccountDeletionPassResponseBean {
}
