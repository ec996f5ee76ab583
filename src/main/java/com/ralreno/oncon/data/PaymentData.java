package com.ralreno.oncon.data;

import java.io.Serializable;

/** The bank card a payment is made with: bank code, card account and the token of a bound card. */
public class PaymentData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bankNo, bankAccount, bankCardToken;
}
