package com.ibm.pvc.tools.bde.launch;

/**
 * Holds a launch argument string and edits it in place. Arguments are split on whitespace, and
 * double quotes group one argument that contains spaces.
 */
public class ArgumentList {

  protected String arguments;

  public ArgumentList(String arguments) {
    super();
    this.arguments = arguments;
  }

  public String getArguments() {
    return arguments;
  }

  /**
   * Assumes that all arguments are separated by one or more whitespace
   * characters and that any argument containing whitespace is enclosed in
   * double quotation marks. Also assumes that all double quotation marks
   * contained within a quoted argument are escaped.
   * 
   */
  protected int nextIndexOf(String element, int startIndex) {
    int endIndex, nextIndex;
    String arg;
    // Compares each argument after its quotes are stripped and unescaped, but returns the raw
    // start index, which points at the opening quote for a quoted argument.
    for (nextIndex = getStartOfNextArgument(0); nextIndex != -1
        && nextIndex < arguments.length(); nextIndex = getStartOfNextArgument(endIndex)) {
      endIndex = getEndOfArgument(nextIndex);
      arg = getArgument(nextIndex, endIndex);
      if (arg.equals(element)) {
        return nextIndex;
      }
    }
    return -1;
  }

  public boolean containsArgument(String element) {
    return (nextIndexOf(element, 0) != -1) ? true : false;
  }

  protected int indexOfStartsWith(String element) {
    int endIndex, nextIndex;
    String arg;
    // Same scan as nextIndexOf, matching on a prefix of the unescaped argument.
    for (nextIndex = getStartOfNextArgument(0); nextIndex != -1
        && nextIndex < arguments.length(); nextIndex = getStartOfNextArgument(endIndex)) {
      endIndex = getEndOfArgument(nextIndex);
      arg = getArgument(nextIndex, endIndex);
      if (arg.startsWith(element)) {
        return nextIndex;
      }
    }
    return -1;
  }

  /**
   * Returns the first argument that starts with startswith. If none is found,
   * null is returned.
   * 
   */
  public String getArgumentStartsWith(String startswith) {
    int index;
    index = indexOfStartsWith(startswith);
    if (index == -1) {
      return null;
    } else {
      return getArgument(index, getEndOfArgument(index));
    }
  }

  /**
   * Returns the value of the system variable defined as -Dname=value, or
   * null if it is not defined.
   */
  public String getSystemVariable(String name) {
    String argument = getArgumentStartsWith("-D" + name + "=");
    if (argument == null) {
      return null;
    }
    // Skips the prefix "-D", the name and "=" (2 + name length + 1). For example, name "foo" and
    // argument -Dfoo=bar give substring(6), which is "bar".
    return argument.substring(3 + name.length());
  }

  /**
   * Removes the escape characters and returns a copy of the argument whose
   * bounds are indicated by start and end.
   * 
   */
  protected String getArgument(int start, int end) {
    // For a quoted argument, end is one past the closing quote, so both quotes are dropped. For
    // example, "a b" at 0..5 gives substring(1, 4), which is a b. With no closing quote, the
    // argument runs to end and nothing is dropped there.
    if (arguments.charAt(start) == '"') {
      return unescapeAllQuotes(arguments.substring(start + 1, arguments.indexOf('"', start + 1) == -1 ? end : end - 1)); // -
                                                                         // must
                                                                         // be
                                                                         // an
                                                                         // argument
                                                                         // containing
                                                                         // whitespace
    } else {
      return unescapeAllQuotes(arguments.substring(start, end));
    }
  }

  /**
   * Returns the index of the starting character of the next element starting
   * from offset.
   * 
   */
  protected int getStartOfNextArgument(int offset) {
    int nextIndex = offset;
    while (nextIndex < arguments.length()) {
      // skip any whitespaces
      if (!Character.isWhitespace(arguments.charAt(nextIndex))) {
        break;
      }
      ++nextIndex;
    }
    // Returns -1 when only whitespace remains or offset is at or past the end.
    return (nextIndex < arguments.length()) ? nextIndex : -1;
  }

  /**
   * Returns the end index of the argument whose starting character is startIndex,
   * with the end being just after the last character of the argument. If the
   * argument is not quoted, the end is just before the next whitespace
   * character. If the argument is quoted, the end is the next non-escaped
   * double quote. It is assumed that any double quote within a quoted argument
   * is escaped.
   * 
   */
  protected int getEndOfArgument(int startIndex) {
    int endIndex;
    if ((arguments.charAt(startIndex)) == '"') {
      endIndex = arguments.indexOf('"', startIndex + 1);
      // Skips quotes preceded by a backslash. For example, "a\"b" gives a first hit at 3 (after
      // \), then 5, so the end is 6.
      while (endIndex != -1 && arguments.charAt(endIndex - 1) == '\\') {
        endIndex = arguments.indexOf('"', endIndex + 1);
      }
      if (endIndex != -1) {
        endIndex++;
      }
    } else {
      // An unquoted argument ends at the next whitespace character. For example, -x -y from 0 ends
      // at 2.
      endIndex = startIndex + 1;
      while (endIndex < arguments.length() && !Character.isWhitespace(arguments.charAt(endIndex))) {
        endIndex++;
      }
    }
    // A quoted argument with no closing quote runs to the end of the string.
    if (endIndex == -1) {
      endIndex = arguments.length();
    }
    return endIndex;
  }

  protected String getVariableDefinition(String name, String value) {
    String result;
    result = "-D" + name + "=" + value;
    // The whole definition is quoted so that a value with spaces stays one argument.
    if (result.indexOf(' ') != -1) {
      return '"' + result + '"';
    } else {
      return result;
    }
  }

  public void removeSystemVariable(String name) {
    String variable = "-D" + name + "=";
    removeArgumentStartsWith(variable);
  }

  public void removeArgumentStartsWith(String prefix) {
    int nextIndexOf;
    nextIndexOf = indexOfStartsWith(prefix);
    // Searches again from the start after each removal, because removal shifts later indices.
    // Every matching argument is removed.
    while (nextIndexOf != -1) {
      removeArgument(nextIndexOf);
      nextIndexOf = indexOfStartsWith(prefix);
    }
  }

  /**
   * Removes the argument starting at startIndex. The end index is determined
   * using getEndOfArgument().
   * 
   */
  protected void removeArgument(int startIndex) {
    int endIndex, nextIndex;
    endIndex = getEndOfArgument(startIndex);
    nextIndex = startIndex;
    // also remove the whitespace before the argument to be deleted
    while ((nextIndex - 1) >= 0) {
      if (!Character.isWhitespace(arguments.charAt(nextIndex - 1))) {
        break;
      }
      nextIndex--;
    }
    arguments = arguments.substring(0, nextIndex) + arguments.substring(endIndex);
  }

  /**
   * Removes the characters from start to end, together with any whitespace
   * directly before start. Returns the resulting start index.
   * 
   */
  protected int removeArgument(int start, int end) {
    int nextIndex;
    nextIndex = start;
    while ((nextIndex - 1) >= 0) {
      if (!Character.isWhitespace(arguments.charAt(nextIndex - 1))) {
        break;
      }
      nextIndex--;
    }
    arguments = arguments.substring(0, nextIndex) + arguments.substring(end);
    // This is where the removed text began, now occupied by whatever followed end.
    return nextIndex;
  }

  public void setSystemVariable(String name, String value) {
    int argStartIndex, argEndIndex;
    String variableDefinition;

    // An empty string gets the definition with no separator.
    if (this.arguments.length() == 0) {
      this.arguments = getVariableDefinition(name, value);
    } else {
      argStartIndex = indexOfStartsWith("-D" + name + "=");
      if (argStartIndex == -1) { // client variable not previously set -> add it
        // Only a trailing space counts here. trim() then removes any stray whitespace at either
        // end.
        if (this.arguments.charAt(this.arguments.length() - 1) != ' ') {
          this.arguments += ' ';
        }
        this.arguments += getVariableDefinition(name, value);
        this.arguments = this.arguments.trim(); // remove trailing and leading whitespace
      } else { // client variable previously set -> delete it, then add it
        // Replaces only the first matching definition in place, so the text before and after keeps
        // its position.
        argEndIndex = getEndOfArgument(argStartIndex);
        String before = this.arguments.substring(0, argStartIndex);
        String after = this.arguments.substring(argEndIndex);
        variableDefinition = getVariableDefinition(name, value);

        this.arguments = before + variableDefinition + after;
      }
    }
  }

  /**
   * Removes all occurrences of the argument.
   * 
   */
  public void removeArgument(String argument) {
    int nextIndexOf;
    nextIndexOf = nextIndexOf(argument, 0);
    while (nextIndexOf != -1) {
      removeArgument(nextIndexOf);
      // Searches again from the start because removal shifts indices.
      nextIndexOf = nextIndexOf(argument, 0);
    }
  }

  /**
   * Adds the given argument at the end of the arguments. Spaces are not
   * escaped, but argument is enclosed within double quotes if it contains
   * spaces. It is assumed that the spaces are not escaped. If an argument
   * already contains a space, it must be enclosed within double quotes.
   * 
   * @param argument
   *          Can be non-quoted or quoted, or quoted and escaped.
   * 
   */
  public void addArgument(String argument) {
    String escapedArgument;

    escapedArgument = escapeAllQuotes(argument);
    // Returns with no change when the argument is already found among the arguments.
    if (containsArgument(argument)) {
      return;
    }
    // Tests the unescaped argument for a space. The quotes wrap the escaped text.
    if (argument.indexOf(' ') != -1) {
      escapedArgument = '"' + escapedArgument + '"';
    }
    if (arguments.length() == 0) {
      arguments = escapedArgument;
    } else if (Character.isWhitespace(arguments.charAt(arguments.length() - 1))) {
      arguments += escapedArgument;
    } else {
      arguments += " " + escapedArgument;
    }
  }

  protected String escapeAllQuotes(String input) {
    StringBuffer sb;
    sb = new StringBuffer(input);
    for (int i = 0; i < sb.length(); i++) {
      if (sb.charAt(i) == '"') {
        sb.insert(i, '\\');
        // Steps past the quote that the insert shifted right, so it is not escaped twice. For
        // example, a"b becomes a\"b.
        i++;
      }
    }
    return sb.toString();
  }

  protected String unescapeAllQuotes(String input) {
    StringBuffer sb;
    sb = new StringBuffer(input);
    int i = 0;
    // Stops one before the end, because a trailing backslash has no following character to check.
    while (i < (sb.length() - 1)) {
      if (sb.charAt(i) == '\\') {
        if (sb.charAt(i + 1) == '"') {
          // Removes the backslash. The following i++ then steps past the quote now at i. For
          // example, a\"b becomes a"b.
          sb.deleteCharAt(i);
        }
      }
      i++;
    }
    return sb.toString();
  }
}
