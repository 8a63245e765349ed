/*
 * Checks that a value is a String meeting the configured rules in turn: the null allowance from
 * the base rule, the cast, non-emptiness, an optional exact length and an optional full regex
 * match. Each failure becomes an ErrorInfo tagged with the rule name and is returned, not thrown;
 * null means the value passed.
 */
package jp.evvetro.android.obfuscated.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.evvetro.android.obfuscated.error.ErrorInfo;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;

/**
 * String型に対する検証を行います。
 */
public final class StringRule extends ValidationRule
{
	// 空を許可するか否か、指定を行わない場合はfalseとします
	private boolean allowEmpty = false;
	// 文字列の指定長さチェックを行うか否か、指定を行わない場合は行いません
	private boolean checkLength = false;
	/** 期待する文字列の長さ */
	private int expectedLength;
	/** 指定のパターンに一致するかを判定します。 */
	private String pattern;

	/**
	 * @param ruleName 項目名
	 */
	public StringRule(String ruleName)
	{
		super(ruleName);
	}

	/**
	 * 指定されたObjectからStringへのキャストを行います。
	 */
	private String castToString(Object o) throws ErrorInfo
	{
		try
		{
			String value;

			// A value that is not a String, such as an Integer, fails the cast and becomes an
			// ErrorInfo.
			value = (String)o;
			return(value);
		}
		catch(ClassCastException t)
		{
			throw ExceptionFormatter.format(t, ruleName);
		}
	}

	@Override
	public final ErrorInfo validate(Object value)
	{
		ErrorInfo errror;

		errror = null;
		try
		{
			// NULLチェック
			if(allowNull == false && value == null)
			{
				throw nullError();
			}
			if(value == null)
			{
				// An allowed null value passes without the other checks.
				return(null);
			}
			// STRING変換
			String s;

			s = castToString(value);
			// 空チェック
			if(allowEmpty == false && s.length() == 0)
			{
				// An empty string fails unless empty values have been allowed.
				throw ExceptionFormatter.format(
					new IndexOutOfBoundsException(s.getClass().getName() + " is Empty."), ruleName);
			}
			// 文字数チェック
			StringBuilder builder;

			builder = new StringBuilder("");
			// Length is checked only when that check is enabled; with expectedLength 4, "abc"
			// fails with a message reporting Length:3.
			if(checkLength && s.length() != expectedLength)
			{
				builder
					.append(s.getClass().getName())
					.append(" (Length:").append(s.length()).append(")")
					.append(" is not the length of the assumed.");
				throw ExceptionFormatter.format(
					new IndexOutOfBoundsException(builder.toString()), ruleName);
			}
			// パターンチェック
			if(pattern != null)
			{
				if(s == null)
				{
					throw nullError();
				}
				Pattern p;
				Matcher m;

				// The pattern is compiled on every call, and an invalid pattern throws here and is
				// turned into an ErrorInfo by the catch below.
				p = Pattern.compile(pattern);
				m = p.matcher(s);
				// matches() requires the whole string to match, so pattern "[0-9]+" rejects "12a"
				// even though it starts with digits.
				if(m.matches() == false)
				{
					String clazz;

					clazz = s.getClass().getName();
					throw ExceptionFormatter.format(
						new PatternSyntaxException(s + " (Class:" + clazz + ")"
							+ " pattern mismatch.", pattern, 0), ruleName);
				}
			}
		}
		catch(ErrorInfo t)
		{
			// Errors that are already ErrorInfo are kept as they are; anything else is wrapped
			// with the rule name.
			errror = t;
		}
		catch(Throwable t)
		{
			errror = ExceptionFormatter.format(t, ruleName);
		}
		return(errror);
	}

	/**
	 * 指定されたパターンに一致する場合、成功とします。
	 * パターンの書き方は、Pattern.compileの説明を参照ください。
	 * 
	 * @param value
	 */
	public final void setPattern(String value)
	{
		pattern = value;
	}

}
