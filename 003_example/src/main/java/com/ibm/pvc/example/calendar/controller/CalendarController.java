package com.ibm.pvc.example.calendar.controller;

import com.ibm.pvc.example.calendar.CalendarServletException;
import com.ibm.pvc.example.command.CommandException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Defines the base class from which all calendar controllers
* (ie. servlets) must be derived.
*/
public abstract class CalendarController {
/**
* The only method derived classes must implement. This method is
* called by the model/view controller (MVC) servlet to handle
* requests.
* Implementers should create initial data models and make use of
* the command pattern objects to help perform functions on the
* data models, then make use of view objects to present information
* in the data models.
*/
public abstract void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, CommandException, CalendarServletException;
}
