package com.ibm.pvc.txncontainer.internal.tools.codegen;

/**
 * Reads a manifest header value such as <code>pkg;key=value;key2="a,b"</code> piece by piece.
 * Tokens end at any of the given terminal characters; leading and trailing blanks are dropped.
 */
public class Tokenizer
{
    private final String _value;
    private int _pos = 0;

    public Tokenizer(String value)
    {
        _value = value;
    }

    /**
     * @return the text up to the next terminal character (not consumed), trimmed, or null if empty
     */
    public String getToken(String terminals)
    {
        skipWhiteSpace();
        int begin = _pos;
        while (_pos < _value.length() && terminals.indexOf(_value.charAt(_pos)) == -1)
            _pos++;
        String token = _value.substring(begin, _pos).trim();
        return token.length() == 0 ? null : token;
    }

    /**
     * Like {@link #getToken(String)}, but a value in double quotes is read up to its closing quote
     * (terminal characters inside it are kept) and returned without the quotes.
     */
    public String getString(String terminals)
    {
        skipWhiteSpace();
        if (_pos < _value.length() && _value.charAt(_pos) == '"')
        {
            int end = _value.indexOf('"', _pos + 1);
            if (end == -1)
                return null;
            String string = _value.substring(_pos + 1, end);
            _pos = end + 1;
            skipWhiteSpace();
            return string;
        }
        return getToken(terminals);
    }

    /**
     * @return the next character, consumed, or '\0' at the end of the value
     */
    public char getChar()
    {
        if (_pos < _value.length())
            return _value.charAt(_pos++);
        return '\0';
    }

    private void skipWhiteSpace()
    {
        while (_pos < _value.length() && Character.isWhitespace(_value.charAt(_pos)))
            _pos++;
    }
}
