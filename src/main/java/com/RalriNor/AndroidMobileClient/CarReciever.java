/*
 * Callback contract for code that receives a list of cars at once.
 */
package com.RalriNor.AndroidMobileClient;

import java.util.ArrayList;

interface CarReciever 
{
    public void CarsRecieved(ArrayList<Car> carlist);
}
