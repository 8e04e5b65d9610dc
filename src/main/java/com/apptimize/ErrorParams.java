/*
 * Builds an error-parameter map that is filled with the error code and details when the object is
 * created. It also keeps the task runner and both values as fields. The two map keys come from a
 * small string table that the static block decodes once per class load.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorParams extends HashMap<String, Object>
{
  final TaskRunner taskRunner;
  final String errorCode;
  final String details;
  private static final String[] strings;

  // Decodes the string table
  static
  {
    String[] encoded = { "", "" };
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int pos = 0; pos < chars.length; pos++)
      {
        int mask;
        // Each character is XORed with one of five masks, chosen by its position modulo 5, so the
        // mask cycle restarts every five characters.
        switch (pos % 5)
        {
        case 0:
          mask = 7;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 106;
          break;
        case 3:
          mask = 8;
          break;
        default:
          mask = 23;
          break;
        }
        chars[pos] = (char) (chars[pos] ^ mask);
      }
      strings[index] = new String(chars).intern();
    }
  }

  ErrorParams(TaskRunner taskRunner, String errorCode, String details)
  {
    this.taskRunner = taskRunner;
    this.errorCode = errorCode;
    this.details = details;
    // The keys are read from the decoded table, so a change to the table's order changes which key
    // holds which value.
    put(strings[1], errorCode);
    put(strings[0], details);
  }
}
