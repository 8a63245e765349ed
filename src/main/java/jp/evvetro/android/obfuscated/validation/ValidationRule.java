package jp.evvetro.android.obfuscated.validation;

import jp.evvetro.android.obfuscated.error.ErrorInfo;

/**
 * 項目の値を検証する規則の基底クラスです.
 */
public abstract class ValidationRule
{
	/** 項目名 */
	protected final String ruleName;
	/** null を許可するか否か */
	protected boolean allowNull = false;

	public ValidationRule(String ruleName)
	{
		this.ruleName = ruleName;
	}

	/**
	 * The error for a null value where none is allowed.
	 */
	protected final ErrorInfo nullError()
	{
		return new ErrorInfo(ruleName, 0, ruleName + " is null.", new NullPointerException(ruleName + " is null."));
	}

	/**
	 * @return null when the value passes, else the error
	 */
	public abstract ErrorInfo validate(Object value);
}
