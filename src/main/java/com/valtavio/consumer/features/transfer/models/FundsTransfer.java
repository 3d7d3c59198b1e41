/*
 * Carries one transfer request between JSON and Java: a source and a destination TransferEntity,
 * each an account id plus an integer entity type id, along with a BigDecimal amount and a
 * free-text memo. Jackson fills the public fields through the short keys declared as constants,
 * using the no-argument constructors. The full constructor and the getters give other code the
 * same fields without going through JSON.
 */
package com.valtavio.consumer.features.transfer.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Keys in the payload that match no property are skipped rather than making deserialization fail;
 * the nested TransferEntity does the same.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FundsTransfer
{
	/**
	 * Other code can refer to these constants to build or read payloads with the same key names as
	 * the annotations below.
	 */
	public static final String ALIAS_AMOUNT = "amount";
	public static final String ALIAS_FROM_ENTITY = "from";
	public static final String ALIAS_MEMO = "memo";
	public static final String ALIAS_TO_ENTITY = "to";

	public static final int MAX_MEMO_LENGTH = 100;

	@JsonProperty(ALIAS_FROM_ENTITY)
	public TransferEntity fromEntity;

	@JsonProperty(ALIAS_TO_ENTITY)
	public TransferEntity toEntity;

	@JsonProperty(ALIAS_AMOUNT)
	public BigDecimal amount;

	@JsonProperty(ALIAS_MEMO)
	public String memo;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TransferEntity
	{
		public static final String ALIAS_ACCOUNT_ID = "account_id";
		public static final String ALIAS_ENTITY_TYPE_ID = "entity_type_id";

		@JsonProperty(ALIAS_ACCOUNT_ID)
		public String accountId;

		/**
		 * This is a primitive, so a payload without "entity_type_id" leaves it at 0 rather than
		 * null.
		 */
		@JsonProperty(ALIAS_ENTITY_TYPE_ID)
		public int entityTypeId;

		/**
		 * Jackson needs this no-argument constructor because the class also declares one with
		 * parameters.
		 */
		public TransferEntity()
		{
		}

		public TransferEntity(String accountId, int entityTypeId)
		{
			this.accountId = accountId;
			this.entityTypeId = entityTypeId;
		}

		public String getAccountId()
		{
			return accountId;
		}

		public int getEntityTypeId()
		{
			return entityTypeId;
		}

		@Override
		public String toString()
		{
			// Gives, for example, "{ accountId: 123, entityTypeId: 5 }"; a null accountId prints
			// as "null".
			StringBuilder builder = new StringBuilder();
			builder.append("{ ");
			builder.append("accountId: "); builder.append(accountId); builder.append(", ");
			builder.append("entityTypeId: "); builder.append(entityTypeId); builder.append(" ");
			builder.append("}");
			return builder.toString();
		}
	}
	
	public FundsTransfer()
	{
	}
	
	public FundsTransfer(TransferEntity fromEntity, TransferEntity toEntity, BigDecimal amount, String memo)
	{
		this.fromEntity = fromEntity;
		this.toEntity = toEntity;
		this.amount = amount;
		this.memo = memo;
	}

	public BigDecimal getAmount()
	{
		return amount;
	}

	public TransferEntity getFromEntity()
	{
		return fromEntity;
	}

	public String getMemo()
	{
		return memo;
	}

	public TransferEntity getToEntity()
	{
		return toEntity;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{ ");
		// Each nested entity prints through its own toString, and a null entity prints "null"; the
		// amount uses BigDecimal.toString, so some scales come out in exponent form.
		builder.append("fromEntity: "); builder.append(fromEntity); builder.append(", ");
		builder.append("toEntity: "); builder.append(toEntity); builder.append(", ");
		builder.append("amount: "); builder.append(amount); builder.append(", ");
		builder.append("memo: "); builder.append(memo); builder.append(" ");
		builder.append("}");
		return builder.toString();
	}
}
