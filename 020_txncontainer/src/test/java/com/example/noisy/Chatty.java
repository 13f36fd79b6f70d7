package com.example.noisy;

/** A class in a package that the logging test gives its own priority. */
public class Chatty {
}
